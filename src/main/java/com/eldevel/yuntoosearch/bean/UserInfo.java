/*
 * Holds a user's id, session key and profile fields, all as strings, plus the bound platform
 * accounts, whose entry type MyInfoBean reuses.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class UserInfo {
    public String USER_ID, SESSION_KEY, NICKNAME, AVATAR, EMAIL, USER_INTRO, PHONE, loginStyle, is_password_none, IS_BAND;
    public List<MyInfo.BandInfoEntity> BAND_INFO;

    public static class MyInfo {

        public static class BandInfoEntity {
            public String band_info_platformname, band_info_username;
        }
    }
}
