/*
 * Holds a user's profile and counts, such as subscriptions, collected stories and pictures, new
 * messages and posted stories, plus the bound platform accounts.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class MyInfoBean {
    public int success;
    public DataEntity data;

    public static class DataEntity {
        public int my_subscribe_count, my_collect_story, my_collect_picture, new_message_count, inspired_count;
        public MyPostStory my_post_story;
        /**
         * is_password_none is kept as text, not as a boolean.
         */
        public String user_avatar, user_nickname, user_intro, user_email, phone, is_password_none;
        /**
         * Reuses UserInfo's bound-account entry, which holds a platform name and a user name.
         */
        public List<UserInfo.MyInfo.BandInfoEntity> band_info;

        public static class MyPostStory {
            public int post_story_count;
        }
    }
}
