/*
 * Holds picture entries like EldevelImageListBean's, except that every field here, id and sizes
 * included, is a string.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class SearchImageListBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public String picture_id, image_width, image_height, image_url, image_ave, picture_intro, pro_tag_list, db_ref_info;
    }
}
