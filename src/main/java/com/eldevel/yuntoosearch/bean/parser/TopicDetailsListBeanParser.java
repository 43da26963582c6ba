/*
 * Maps a JSON reply onto TopicDetailListBean through the shared Gson; empty input returns null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.TopicDetailListBean;

public class TopicDetailsListBeanParser extends BaseParser<TopicDetailListBean> {
    @Override
    public TopicDetailListBean parse(String json) throws Exception {
        return GSON.fromJson(json, TopicDetailListBean.class);
    }
}
