/*
 * Model for device settings: avatar, nickname, safe distance and time as strings, plus a vibration
 * mode code.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class OwerEquInfoBean implements BaseModel {
    public String equHead;
    public String nickname;
    public String safeDistance;
    public String time;
    public int vibrationMode;
}
