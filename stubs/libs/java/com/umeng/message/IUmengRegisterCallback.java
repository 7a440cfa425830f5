package com.umeng.message;

// Stand-in for the Umeng push SDK: a small working replacement with only the members this app calls.

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
