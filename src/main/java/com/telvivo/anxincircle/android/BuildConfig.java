package com.telvivo.anxincircle.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telvivo.anxincircle.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.2";

  public static final String BASE_URL = System.getProperty("anxincircle.base_url", "http://203.0.113.10:8080/");
  // preference name
  public static final String PREFERENCE_NAME = "biu_axq_pref";
  // log tag
  public static final String TAG = "AnxinCircle";
  //是否开启调试
  public static final boolean LOG_DEBUG = false;

}
