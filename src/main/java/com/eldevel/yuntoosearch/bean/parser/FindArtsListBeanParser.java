/*
 * Parses a JSON reply into FindArtsListBean with the shared Gson; malformed JSON throws
 * JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.FindArtsListBean;

public class FindArtsListBeanParser extends BaseParser<FindArtsListBean> {
    @Override
    public FindArtsListBean parse(String json) throws Exception {
        return GSON.fromJson(json, FindArtsListBean.class);
    }
}
