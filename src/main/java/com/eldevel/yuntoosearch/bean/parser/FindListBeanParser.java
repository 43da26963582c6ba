/*
 * Parses a JSON reply into FindListBean with the shared Gson; empty input returns null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.FindListBean;

public class FindListBeanParser extends BaseParser<FindListBean> {
    @Override
    public FindListBean parse(String json) throws Exception {
        return GSON.fromJson(json, FindListBean.class);
    }
}
