/*
 * Turns a JSON reply into TopiccategoryBean with the shared Gson; malformed JSON throws
 * JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.TopiccategoryBean;

public class TopicCategoryBeanParser extends BaseParser<TopiccategoryBean> {
    @Override
    public TopiccategoryBean parse(String json) throws Exception {
        return GSON.fromJson(json, TopiccategoryBean.class);
    }
}
