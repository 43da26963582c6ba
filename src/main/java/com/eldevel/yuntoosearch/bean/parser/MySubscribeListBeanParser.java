/*
 * Parses a JSON reply into SubscribeListBean with the shared Gson; malformed JSON throws
 * JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.SubscribeListBean;

public class MySubscribeListBeanParser extends BaseParser<SubscribeListBean> {
    @Override
    public SubscribeListBean parse(String json) throws Exception {
        return GSON.fromJson(json, SubscribeListBean.class);
    }
}
