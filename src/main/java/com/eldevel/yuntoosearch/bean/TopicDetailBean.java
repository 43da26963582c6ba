/*
 * Holds a single subject entry, reusing FindListBean's subject type.
 */
package com.eldevel.yuntoosearch.bean;

public class TopicDetailBean {
    public int success;
    public FindListBean.DataEntity.SubjectsEntity data;
}
