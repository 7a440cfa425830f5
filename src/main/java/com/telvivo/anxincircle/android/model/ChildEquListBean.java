/*
 * Model for a server list of child devices. Each entry carries a device id, a contact number, a
 * nickname, an avatar, an identifier, a communication value, a type code and an authorization
 * code. Both the list wrapper and the entries implement BaseModel, so either one can be passed
 * wherever that type is expected.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

public class ChildEquListBean implements BaseModel {

    /**
     * list : [{"type":1,"communication":"918obj563.991obj563","identifier":"班级code","equId":12,"tel":"456789","nickname":"猫小妹","headimg":"http://.....","authorizeType":2}]
     */

    public List<ChildEquBean> list;

    public static class ChildEquBean implements BaseModel {
        /**
         * type : 1
         * communication : 918obj563.991obj563
         * identifier : 班级code
         * equId : 12
         * tel : 456789
         * nickname : 猫小妹
         * headimg : http://.....
         * authorizeType : 2
         */

        public int type;
        public long communication;
        public String identifier;
        public int equId;
        public String tel;
        public String nickname;
        public String headimg;
        public int authorizeType;
    }
}
