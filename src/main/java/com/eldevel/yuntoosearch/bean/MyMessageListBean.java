/*
 * Holds a list of messages, each with a type, a new flag, ids, titles, comment text and time, and
 * its users, given both as a count and as a list.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class MyMessageListBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public int message_type, is_new, story_id, comment_id, gallery_id, user_id, user_count;
        public String story_title, gallery_title, comment_text, update_time, user_nickname, user_avatar;
        public List<UserArrayEntity> user_array;

        public static class UserArrayEntity {
            public String user_avatar, user_nickname;
        }
    }
}
