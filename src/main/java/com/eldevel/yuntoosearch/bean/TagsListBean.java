/*
 * Holds a list of picture tags, each with an id, cover, names in two forms and whether it is
 * subscribed.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class TagsListBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public int picture_tag_id;
        public String picture_tag_cover, picture_tag_name_ch, picture_tag_name_en;
        public boolean is_subscribed;
    }
}
