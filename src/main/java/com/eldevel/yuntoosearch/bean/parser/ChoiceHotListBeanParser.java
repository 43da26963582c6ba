/*
 * Parses a JSON reply into ChoiceHotListBean with the shared Gson; empty input gives null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.ChoiceHotListBean;

public class ChoiceHotListBeanParser extends BaseParser<ChoiceHotListBean> {
    @Override
    public ChoiceHotListBean parse(String json) throws Exception {
        return GSON.fromJson(json, ChoiceHotListBean.class);
    }
}
