/*
 * Model for the account's basic profile: avatar, real name and type, plus the two flags noted
 * inline.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class InfoBean implements BaseModel {
    public int is_push;//是否允许发推送给家长。0否1是
    public int is_full;//bind 家长端 1 完全不兼容  0 小伙子你很赞，继续努力
    public String headimg;
    public String realname;
    public int type;
}
