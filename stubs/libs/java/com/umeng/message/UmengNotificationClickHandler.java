package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

// Stand-in for the Umeng push SDK: a small working replacement with only the members this app calls.

/** Receives notification clicks (see PushAgent.click). */
public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
