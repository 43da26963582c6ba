/*
 * Turns a JSON reply into SearchImageListBean with the shared Gson; malformed JSON throws
 * JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.SearchImageListBean;

public class SearchImageBeanParser extends BaseParser<SearchImageListBean> {
    @Override
    public SearchImageListBean parse(String json) throws Exception {
        return GSON.fromJson(json, SearchImageListBean.class);
    }
}
