/*
 * Holds a list of items in one wide entry type, with story, video, gallery, subject and author
 * fields side by side beside item_type.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class HomeListBeanV2 {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public int item_type, story_id, user_id, video_total_time, item_id;
        public String story_title, description, story_tag, channel_name, story_create_time, item_cover_url, gif_image,
                gallery_cover_ave, video_url, activity_url, item_title, item_description, subject_url, update_time,
                user_avatar, user_nickname;
        public List<ImageListEntry> story_image_list;
        /**
         * An entry can nest child entries of its own type; DetailInfoBean and TopiccategoryBean
         * also reuse this entry.
         */
        public List<DataEntity> subject_items;

        public static class ImageListEntry {
            public String image_url, image_ave;
        }
    }
}
