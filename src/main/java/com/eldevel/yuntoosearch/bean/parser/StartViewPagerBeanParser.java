/*
 * Maps a JSON reply onto StartViewPagerListBean through the shared Gson; null or empty input gives
 * null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.StartViewPagerListBean;

public class StartViewPagerBeanParser extends BaseParser<StartViewPagerListBean> {
    @Override
    public StartViewPagerListBean parse(String json) throws Exception {
        return GSON.fromJson(json, StartViewPagerListBean.class);
    }
}
