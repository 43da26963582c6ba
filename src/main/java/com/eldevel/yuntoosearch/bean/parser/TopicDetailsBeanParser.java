/*
 * Parses a JSON reply into TopicDetailBean with the shared Gson; null or empty input yields null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.TopicDetailBean;

public class TopicDetailsBeanParser extends BaseParser<TopicDetailBean> {
    @Override
    public TopicDetailBean parse(String json) throws Exception {
        return GSON.fromJson(json, TopicDetailBean.class);
    }
}
