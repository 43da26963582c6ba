/*
 * Holds banner entries with a type, story and gallery ids, titles, intro, cover and link; there is
 * no success field.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class FindHotBannerBean {
    public List<DataEntity> data;

    public static class DataEntity {
        public int banner_type, story_id, gallery_id;
        public String story_title, gallery_name, gallery_en_name, intro, cover, ref_url;
    }
}
