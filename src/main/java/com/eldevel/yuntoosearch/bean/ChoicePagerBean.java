/*
 * The outer class has no fields; each entry is one channel's id and name.
 */
package com.eldevel.yuntoosearch.bean;

public class ChoicePagerBean {

    public static class DataEntity {
        public int channel_id;
        public String channel_name;
    }
}
