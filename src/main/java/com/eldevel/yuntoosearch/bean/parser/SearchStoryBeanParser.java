/*
 * Parses a JSON reply into SearchStoryResultBean with the shared Gson; keys without a matching
 * field are skipped.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.SearchStoryResultBean;

public class SearchStoryBeanParser extends BaseParser<SearchStoryResultBean> {
    @Override
    public SearchStoryResultBean parse(String json) throws Exception {
        return GSON.fromJson(json, SearchStoryResultBean.class);
    }
}
