/*
 * Holds a list of artwork images, each with its url, artist and artwork names in two forms, the
 * artwork date, and pixel width and height.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class ArtsImageListBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public String image_url, image_ave, artist_name_ch, artist_name_en, artwork_name_ch, artwork_name_en, artwork_date;
        public int image_width, image_height;
    }
}
