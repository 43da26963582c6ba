/*
 * Holds a sign-in result; every field here, success and user_id included, is a string.
 */
package com.eldevel.yuntoosearch.bean;

public class UserBean {
    public String success, error_message;
    public DataEntity data;

    public static class DataEntity {
        public String user_id, session_key, user_avatar, user_intro, user_nickname, user_email, phone, is_password_none, is_band;
    }
}
