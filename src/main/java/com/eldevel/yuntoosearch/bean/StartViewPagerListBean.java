/*
 * Holds entries with show and end times as text, an image url, description, artwork and artist
 * names, sec and inf_flag.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class StartViewPagerListBean {
    public List<DataEntity> data;

    public static class DataEntity {
        public String show_time, end_time, image_url, description, artwork_name, artist_name;
        public int sec;
        public boolean inf_flag;
    }
}
