/*
 * Holds a list of stories with id, title, cover, activity link and author nickname.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class SearchStoryResultBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public int story_id;
        public String story_title, story_cover, activity_url, user_nickname;
    }
}
