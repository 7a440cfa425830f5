/*
 * Holds the signed-in account's data in one process-wide instance backed by preferences. Token and
 * master device MAC are cached in fields and reloaded from preferences only while the cached value
 * is empty. User info is reparsed from stored JSON on every read, while the push-token values are
 * read and written straight through with no cache. hasLogin combines the user info and token
 * reads, and clearUserCache resets the login and push values together.
 */
package com.telvivo.anxincircle.android.utils;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.MyApplication;
import com.telvivo.anxincircle.android.model.UserInfoBean;

public class AccountUtil {
    //PUSH
    private static final String key_push_token = "key_push_token";
    private static final String key_push_token_type = "key_push_token_type";
    private static final String key_push_token_has_update = "key_push_token_has_update";

    private String mToken;
    //用户所有信息都存到bean中。。。
    private static volatile AccountUtil instance;
    private UserInfoBean mUserInfo;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static AccountUtil getInstance() {
        if (instance == null) {
            synchronized (AccountUtil.class) {
                if (instance == null) {
                    instance = new AccountUtil();
                }
            }
        }
        return instance;
    }

    private AccountUtil() {    }

    public boolean hasLogin() {
        // Both a parsed user info and a non-empty token are required; either one missing gives
        // false.
        return getUserInfo() != null && !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        // An empty cached value counts as not loaded, so while the token is empty every call reads
        // preferences again.
        if (TextUtils.isEmpty(mToken)) {
            mToken = PreferencesUtils.getString(MyApplication.getInstance(), Keys.KEY_TOKEN);
        }
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
        PreferencesUtils.putString(MyApplication.getInstance(), Keys.KEY_TOKEN, mToken);
    }

    //主设备mac
    private String mMasterDeviceMac;

    public String getMasterDeviceMac() {
        if (TextUtils.isEmpty(mMasterDeviceMac)) {
            mMasterDeviceMac = PreferencesUtils.getString(MyApplication.getInstance(), Keys.KEY_PREF_MASTER_DEVICE_MAC);
        }
        return mMasterDeviceMac;
    }

    public void setMasterDeviceMac(String mac) {
        mMasterDeviceMac = mac;
        PreferencesUtils.putString(MyApplication.getInstance(), Keys.KEY_PREF_MASTER_DEVICE_MAC, mac);
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.mUserInfo = userInfo;
        // The field and its JSON copy in preferences are written together, so later getUserInfo
        // reads return the same data.
        PreferencesUtils.putString(MyApplication.getInstance(), Keys.KEY_USER_INFO, Gsons.get().toJson(userInfo));
    }

    public String getPushToken() {
        return PreferencesUtils.getString(MyApplication.getInstance(), key_push_token);
    }

    public void setPushToken(String pushToken) {
        PreferencesUtils.putString(MyApplication.getInstance(), key_push_token, pushToken);
    }

    public int getPushTokenType() {
        // Defaults to 1 when no type has been stored.
        return PreferencesUtils.getInt(MyApplication.getInstance(), key_push_token_type, 1);
    }

    public void setPushTokenType(int pushTokenType) {
        PreferencesUtils.putInt(MyApplication.getInstance(), key_push_token_type, pushTokenType);
    }

    public boolean isPushTokenUpdate() {
        return PreferencesUtils.getBoolean(MyApplication.getInstance(), key_push_token_has_update, false);
    }

    public void setPushTokenHasUpdate(boolean pushTokenHasUpdate) {
        PreferencesUtils.putBoolean(MyApplication.getInstance(), key_push_token_has_update, pushTokenHasUpdate);
    }

    public boolean isProtocolAgree() {
        return PreferencesUtils.getBoolean(MyApplication.getInstance(), Keys.KEY_PROTOCOL_AGREE, false);
    }

    public void setProtocolAgree(boolean protocolAgree) {
        PreferencesUtils.putBoolean(MyApplication.getInstance(), Keys.KEY_PROTOCOL_AGREE, protocolAgree);
    }

    public UserInfoBean getUserInfo() {
        String user = PreferencesUtils.getString(MyApplication.getInstance(), Keys.KEY_USER_INFO);
        // When nothing is stored, the previously cached bean is returned as it was instead of
        // null.
        if (!TextUtils.isEmpty(user)) {
            mUserInfo = Gsons.get().fromJson(user, UserInfoBean.class);
        }
        return mUserInfo;
    }


    public void clearUserCache() {
        // The master device MAC and the protocol agreement flag are left as they are.
        setUserInfo(null);
        setToken(null);
        setPushToken(null);
        setPushTokenHasUpdate(false);
    }
}
