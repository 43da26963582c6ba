/*
 * Parses JSON into DetailInfoBean using the shared Gson; fields absent from the reply keep their
 * defaults.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.DetailInfoBean;

public class DetailInfoBeanParser extends BaseParser<DetailInfoBean> {
    @Override
    public DetailInfoBean parse(String json) throws Exception {
        return GSON.fromJson(json, DetailInfoBean.class);
    }
}
