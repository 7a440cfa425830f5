/*
 * Profile model that user_getUserInfo loads; user_editUserInfo sends only its realname, tel,
 * kindergarten and headimg fields back to the server.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class UserInfoBean implements BaseModel {

    public String id;
    public String realname;
    public String tel;
    public String headimg;
    public int sex;
    public String address;
    public String kindergarten;
    public String birthday;
}
