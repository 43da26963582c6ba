/*
 * Holds a list of users with id, nickname, avatar and whether each is subscribed to.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class SearchGalleryResultBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public int user_id;
        public String user_nickname, user_avatar;
        public boolean is_subscribed_user;
    }
}
