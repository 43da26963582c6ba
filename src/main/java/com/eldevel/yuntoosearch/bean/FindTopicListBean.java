/*
 * Holds a list of subjects with cover, name, description, url and read count.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class FindTopicListBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public String cover, subject_name, description, url;
        public int read_count;
    }
}
