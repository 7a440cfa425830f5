/*
 * Model for the details of one message: the other user's id, name and avatar, a device reference,
 * the application id, a validity flag and a start and end time.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

/**
 * "type":1,
 * "otherUserId":25,
 * "otherUserHead":"2333",
 * "otherUserName":"昵称",
 * "identifier":"班级code",
 * "equId":8,
 * "communication":"1233333.3333.333",
 * "nickname":"猫大仙",
 * "userApplyId":8,
 * "isEffective":0,  有效
 * "startTime":"12-23 23:23:23",
 * "endTime":"12-23 23:23:23"
 */
public class MsgInfoBean implements BaseModel {
    public int type;
    public int otherUserId;
    public String otherUserHead;
    public String otherUserName;
    public String identifier;
    public int equId;
    public long communication;
    public String nickname;
    public int userApplyId;
    public int isEffective;
    public String startTime;
    public String endTime;
    /**
     * authorizeType and isNewFriend have no key in the sample above; isNewFriend stays false
     * whenever a payload omits it.
     */
    public int authorizeType;
    public boolean isNewFriend;
}
