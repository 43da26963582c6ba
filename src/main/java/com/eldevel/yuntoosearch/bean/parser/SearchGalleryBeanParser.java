/*
 * Parses a JSON reply into SearchGalleryResultBean with the shared Gson; null or empty input
 * yields null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.SearchGalleryResultBean;

public class SearchGalleryBeanParser extends BaseParser<SearchGalleryResultBean> {
    @Override
    public SearchGalleryResultBean parse(String json) throws Exception {
        return GSON.fromJson(json, SearchGalleryResultBean.class);
    }
}
