/*
 * Holds a list of users with id, nickname, avatar, a story title and that story's creation time.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class SubscribeListBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public int user_id;
        public String user_nickname, user_avatar, story_title, story_create_time;
    }
}
