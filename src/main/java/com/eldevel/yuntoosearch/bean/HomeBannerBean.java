/*
 * Holds banner entries with a type, story id, title, intro, cover and link; there is no success
 * field.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class HomeBannerBean {
    public List<DataEntity> data;

    public static class DataEntity {
        public int banner_type, story_id;
        public String story_title, intro, cover, ref_url;
    }
}
