/*
 * Holds a list of referenced items, each with an id, cover, name, activity link and story title.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class TopicDetailListBean {
    public int success;
    public List<Data> data;

    public static class Data {
        public int item_ref_id;
        public String item_ref_cover, item_ref_name, activity_url, story_title;
    }
}
