package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

/**
 * One bean carries both device fields and person fields. The person fields below are stored as
 * separate fields.
 */
public class PerfectDataBean implements BaseModel {
    /**
     * type : 3
     * communication : ip.port.info
     * identifier : 班级id.设备序列号
     * equHead : http://....
     * nickname : 昵称
     * mac : MAC
     * fVersion : 23
     * hVersion : 3423
     * kindergarten : 校园
     */

    public short type;
    public String communication;
    public String identifier;
    public String equHead;
    public String nickname;
    public String mac;
    public int fVersion;
    public int hVersion;
    public String kindergarten;
    /**--家长服务器分开成两个保存字段单加
     * identityId : 1
     * realname : 真实姓名
     * birthday : 2017-06-08
     * kindergarten : 保卫幼儿园
     * headimg :头像url
     * safeDisptance : 安全距离
     * vibrationMode : 震动方式
     * tel : 1234567890
     */

    public String identityId;
    public String realname;
    public String birthday;
    public String address;
    public String headimg;
    public int safeDistance;
    public int vibrationMode;
    public String tel;
    /**
     * sex is a short here but an int in UserInfoBean.
     */
    public short sex;
}
