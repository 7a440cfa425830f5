/*
 * Model for a push message: message id, type code and login key.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class PushMessageBean implements BaseModel {
    /**
     * No-argument constructor used when a deserializer creates an instance before filling its
     * fields.
     */
    public PushMessageBean() {

    }
    public PushMessageBean(String msgId, int type, String loginKey) {
        this.msgId = msgId;
        this.type = type;
        this.loginKey = loginKey;
    }
    public String msgId;
    public int type;
    public String loginKey;
}
