/*
 * Holds version-check data returned by get_version: forceVersion, updateInfo, version number and
 * download url.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class VersionVO implements BaseModel {
    public int forceVersion;
    public String updateInfo;
    // 版本号
    public int version;
    // 下载地址
    public String url;
}
