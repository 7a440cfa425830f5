package com.telvivo.anxincircle.android.utils;

import android.os.Bundle;

import java.util.Collection;
import java.util.Map;

public class Preconditions {

  /**
   * 判断输入的字符串是否为空.
   * @param data 输入的字符串
   * @return 字符串为null或者为"" (length 等于 0 )时，返回 true
   */
  public static boolean isNullOrEmpty(String data) {
    // Only length counts: a string of spaces is not empty.
    return null == data || data.isEmpty();
  }


  /**
   * 判断多个字符串中是否有空字符串
   *
   * @param data 输入的字符串
   * @return 数组为空或任一字符串为null或者为""时，返回 true
   */
  public static boolean hasNullOrEmpty(String... data) {
    // A null or zero-length array returns true before the loop, so a call with no arguments is
    // true.
    if(isNullOrEmpty(data)){
      return true;
    }

    for (String str : data){
      if(isNullOrEmpty(str)){
        return true;
      }
    }
    return false;
  }


  /**
   * 判断输入的数组是否为空.
   * @param data 输入的数组
   * @return 数组为null或者 length 等于 0 时，返回 true
   */
  public static boolean isNullOrEmpty(Object[] data) {
    return null == data || data.length == 0;
  }

  /**
   * 判断输入的Collection是否为空.
   * @param data 输入的Collection
   * @return Collection为null或者 isEmpty() 等于 true 时，返回 true
   */
  public static boolean isNullOrEmpty(Collection data) {
    return null == data || data.isEmpty();
  }

  /**
   * 判断输入的Map是否为空.
   * @param data 输入的Map
   * @return Map为null或者 isEmpty() 等于 true 时，返回 true
   */
  public static boolean isNullOrEmpty(Map data) {
    return null == data || data.isEmpty();
  }

  /**
   * Same rule as the other overloads: a null Bundle or one with no keys counts as empty.
   */
  public static boolean isNullOrEmpty(Bundle data) {
    return null == data || data.isEmpty();
  }

  /**
   * 验证对象是否为null.
   * @param value 待验证的对象.
   * @param errorMessage 异常信息.
   * @return value
   */
  public static <T> T isNotNull(T value, Object errorMessage) {
    // Returns the value, so the check can wrap an expression. A null errorMessage yields the text
    // "null".
    if (value == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return value;
  }
}
