/*
 * Parses JSON into TagsListBean using the shared Gson; empty input returns null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.TagsListBean;

public class TagsListBeanParser extends BaseParser<TagsListBean> {
    @Override
    public TagsListBean parse(String json) throws Exception {
        return GSON.fromJson(json, TagsListBean.class);
    }
}
