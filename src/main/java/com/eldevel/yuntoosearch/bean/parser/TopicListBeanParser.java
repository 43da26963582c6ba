/*
 * Parses JSON into TopicListBean using the shared Gson; malformed JSON throws JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.TopicListBean;

public class TopicListBeanParser extends BaseParser<TopicListBean> {
    @Override
    public TopicListBean parse(String json) throws Exception {
        return GSON.fromJson(json, TopicListBean.class);
    }
}
