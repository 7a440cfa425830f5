/*
 * Model for a message list. Each entry holds a type code, a creation time, a message id, read and
 * validity flags, a title and the message text.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

public class MsgListBean implements BaseModel {
    public List<MsgBean> list;

    public static class MsgBean implements BaseModel {

        /**
         * "type":1,
         * "createTime":"2017-06-22 15:40:42",
         * "msgId":10,
         * "isRead":0,//是否已读
         * "isEffective":0,//是否有效
         * "title":"猫大仙",
         * "content":"申请添加你为好友"
         */
        public int type;
        public String createTime;
        public int msgId;
        public int isRead;
        public int isEffective;//0无效
        public String title;
        public String content;
    }
}
