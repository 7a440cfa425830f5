/*
 * Model with one int, statue, holding the message status codes listed below.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class CheckMsgBean implements BaseModel {
    public int statue;
//    消息状态：0已拒绝1等待双方同意2已成为朋友3双方同意一方设置权限

}
