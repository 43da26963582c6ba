/*
 * Holds a list of exhibitions, reusing FindListBean's exhibition entry.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class ExhibitListBean {
    public int success;
    public List<FindListBean.DataEntity.ExhibitionsEntity> data;
}
