/*
 * Login reply holding the session token and a profile-completion code.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class LoginTokenBean implements BaseModel {
    public String token;
    /**0  完善信息*/
    public int hasPerfect;
}
