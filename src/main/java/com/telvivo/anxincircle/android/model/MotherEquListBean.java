/*
 * Model for a list of parent-side device entries, each with a phone number, an identifier, a name,
 * an avatar, a communication string, a user-device id and an authorization code.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

public class MotherEquListBean implements BaseModel {
    /**
     * list : [{"tel":"123","identifier":"班级编号","nickname":"小宝","headimg":"http://","communication":"ip.port.info","authorizeType":2}]
     */

    public List<MotherEquBean> list;

    public static class MotherEquBean implements BaseModel {
        /**
         * tel : 123
         * identifier : 班级编号
         * nickname : 小宝
         * headimg : http://
         * communication : ip.port.info
         * authorizeType : 2
         */

        public String tel;
        public String identifier;
        /**
         * The sample payload uses nickname, which this class does not declare, so a reply that
         * carries only nickname leaves realname null.
         */
        public String realname;
        public String headimg;
        public String communication;
        public int userEquId;
        public int authorizeType;
    }
}
