/*
 * Holds collected items in one entry type that has story fields and picture fields side by side,
 * plus item_type and is_collected.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class MyCollectListBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public int item_type, story_id, picture_id, image_width, image_height;
        public String story_title, story_cover_url, activity_url, picture_intro, image_url, image_ave, db_ref_info;
        public boolean is_collected;
    }
}
