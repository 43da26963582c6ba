/*
 * Maps a JSON reply onto HomeListBeanV2 through the shared Gson; empty input yields null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.HomeListBeanV2;

public class HomeListBeanV2Parser extends BaseParser<HomeListBeanV2> {
    @Override
    public HomeListBeanV2 parse(String json) throws Exception {
        return GSON.fromJson(json, HomeListBeanV2.class);
    }
}
