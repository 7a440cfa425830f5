/*
 * Model for a friend list. Each entry holds a user id, a real name, an avatar, a phone number and
 * an isFriend relation code.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

public class FriendListBean implements BaseModel {
    public List<FriendBean> list;

    public static class FriendBean implements BaseModel {
        /**
         * "userId": "1",
         * "isFriend": 4,
         */
        public String realname;
        public String headimg;
        public int userId;
        public int isFriend;
        public String tel;
    }
}
