/*
 * Holds one story's details: author, title, content, tags and channel as text, inspire and collect
 * counts and flags, and recommended stories that reuse HomeListBeanV2's entry.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class DetailInfoBean {
    public int success;
    public String error_message;
    public DataEntity data;

    public static class DataEntity {
        public int user_id, story_id, story_inspired_count, story_collected_count;
        public String user_nickname, user_avatar, story_title, client_version, story_resource, story_ref_info, story_tag,
                channel_name, story_create_time;
        public boolean story_inspired, is_collected;
        public List<HomeListBeanV2.DataEntity> recommend_story_list;

        /**
         * No field of this class holds this entry type; InspireUserListBean uses it for its list.
         */
        public static class InspiredUserListEntity {
            public int user_id;
            public String user_nickname, user_avatar, user_intro, user_email;
        }
    }
}
