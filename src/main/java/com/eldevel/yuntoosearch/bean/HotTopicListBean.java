/*
 * Holds a list of groups, each a list of FindListBean's subject entries.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class HotTopicListBean {
    public int success;
    public List<Data> data;

    public static class Data {
        public List<FindListBean.DataEntity.SubjectsEntity> items;
    }
}
