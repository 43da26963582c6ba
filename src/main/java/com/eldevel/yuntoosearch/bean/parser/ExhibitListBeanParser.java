/*
 * Maps a JSON reply onto ExhibitListBean through the shared Gson; empty input gives null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.ExhibitListBean;

public class ExhibitListBeanParser extends BaseParser<ExhibitListBean> {
    @Override
    public ExhibitListBean parse(String json) throws Exception {
        return GSON.fromJson(json, ExhibitListBean.class);
    }
}
