/*
 * Parses a JSON reply into ArtsStoryListBean with the shared Gson; null or empty input yields
 * null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.ArtsStoryListBean;

public class ArtsStoryListBeanParser extends BaseParser<ArtsStoryListBean> {
    @Override
    public ArtsStoryListBean parse(String json) throws Exception {
        return GSON.fromJson(json, ArtsStoryListBean.class);
    }
}
