/*
 * Parses JSON into HomeBannerBean using the shared Gson; null or empty input gives null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.HomeBannerBean;

public class HomeBannerBeanParser extends BaseParser<HomeBannerBean> {
    @Override
    public HomeBannerBean parse(String json) throws Exception {
        return GSON.fromJson(json, HomeBannerBean.class);
    }
}
