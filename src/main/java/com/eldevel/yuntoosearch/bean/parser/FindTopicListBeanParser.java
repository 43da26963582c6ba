/*
 * Turns a JSON reply into FindTopicListBean with the shared Gson; malformed JSON throws
 * JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.FindTopicListBean;

public class FindTopicListBeanParser extends BaseParser<FindTopicListBean> {
    @Override
    public FindTopicListBean parse(String json) throws Exception {
        return GSON.fromJson(json, FindTopicListBean.class);
    }
}
