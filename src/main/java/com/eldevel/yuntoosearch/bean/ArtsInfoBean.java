/*
 * Holds one user's profile as a single data object: nickname, avatar, intros, and whether the user
 * is subscribed to.
 */
package com.eldevel.yuntoosearch.bean;

public class ArtsInfoBean {
    public int success;
    public DataEntity data;

    public static class DataEntity {
        public int user_id;
        /**
         * has_artwork is kept as text, not as a boolean like is_subscribed_user.
         */
        public String user_nickname, user_avatar, user_intro, owner_intro, has_artwork;
        public boolean is_subscribed_user;
    }
}
