/*
 * Parses a JSON reply into HotTopicListBean with the shared Gson; malformed JSON throws
 * JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.HotTopicListBean;

public class HotTopicListBeanParser extends BaseParser<HotTopicListBean> {
    @Override
    public HotTopicListBean parse(String json) throws Exception {
        return GSON.fromJson(json, HotTopicListBean.class);
    }
}
