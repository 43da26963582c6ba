/*
 * Holds channels, each with an id, name, background picture and a list of HomeListBeanV2 entries.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.ArrayList;
import java.util.List;

public class TopiccategoryBean {
    public int success;
    /**
     * Declared as ArrayList rather than List, unlike the other beans' lists.
     */
    public ArrayList<Data> data;

    public static class Data {
        public int channel_id;
        public String channel_name, bg_pic;
        public List<HomeListBeanV2.DataEntity> list;
    }
}
