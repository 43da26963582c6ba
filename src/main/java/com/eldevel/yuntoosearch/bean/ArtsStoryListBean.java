/*
 * Holds a list of stories with a total; each has an id, title, cover, description, creation time,
 * author nickname and activity link.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class ArtsStoryListBean {
    public int success, total;
    public List<DataEntity> data;

    public static class DataEntity {
        public int story_id;
        public String story_title, story_cover_url, story_desc, story_create_time, user_nickname, activity_url;
    }
}
