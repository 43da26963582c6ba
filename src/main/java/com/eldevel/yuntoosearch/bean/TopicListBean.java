/*
 * Holds a list of subject entries, reusing FindListBean's subject type.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class TopicListBean {
    public int success;
    public List<FindListBean.DataEntity.SubjectsEntity> data;
}
