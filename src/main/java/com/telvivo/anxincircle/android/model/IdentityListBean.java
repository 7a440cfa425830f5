/*
 * Model for one identity option: id, display name, type code, creation time and deletion flag.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class IdentityListBean implements BaseModel {
    public int id;
    public String name;
    public int type;
    public String createTime;
    public int isDelete;
}
