/*
 * Holds the image records of one reply, as filled by ViewpaperBeanParser through Gson, which by
 * default matches JSON keys to field names. Because the classes are Serializable, an instance can
 * be put into an Intent extra or a Bundle.
 */
package com.eldevel.yuntoosearch.bean;

import java.io.Serializable;
import java.util.List;

public class ViewPaperBean implements Serializable {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean implements Serializable {
        /**
         * The snake_case names are the JSON keys Gson matches, so renaming a field leaves it at 0
         * or null after parsing.
         */
        private int image_id, picture_id, image_width, image_height;
        private String image_url, image_ave, picture_intro, picture_ref_info, pro_tag_list, update_time;

        public int getImage_id() { return image_id; }
        public int getPicture_id() { return picture_id; }
        public int getImage_width() { return image_width; }
        public int getImage_height() { return image_height; }
        public String getImage_url() { return image_url; }
        public String getImage_ave() { return image_ave; }
        public String getPicture_intro() { return picture_intro; }
        /**
         * Only the intro and ref info have setters, so they are the only fields that can change
         * after parsing.
         */
        public void setPicture_intro(String picture_intro) { this.picture_intro = picture_intro; }
        public String getPicture_ref_info() { return picture_ref_info; }
        public void setPicture_ref_info(String picture_ref_info) { this.picture_ref_info = picture_ref_info; }
        public String getPro_tag_list() { return pro_tag_list; }
        public String getUpdate_time() { return update_time; }
    }
}
