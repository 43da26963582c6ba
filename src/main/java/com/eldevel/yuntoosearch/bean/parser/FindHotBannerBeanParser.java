/*
 * Turns a JSON reply into FindHotBannerBean with the shared Gson; null or empty input yields null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.FindHotBannerBean;

public class FindHotBannerBeanParser extends BaseParser<FindHotBannerBean> {
    @Override
    public FindHotBannerBean parse(String json) throws Exception {
        return GSON.fromJson(json, FindHotBannerBean.class);
    }
}
