/*
 * Holds a list of pictures with id, pixel size, url, intro, tag list text and references;
 * BaseApplication keeps lists of these entries for the full-screen viewer.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class EldevelImageListBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public int picture_id, image_width, image_height;
        public String image_url, image_ave, picture_intro, pro_tag_list, picture_ref_info, db_ref_info;
        public boolean is_collected;
    }
}
