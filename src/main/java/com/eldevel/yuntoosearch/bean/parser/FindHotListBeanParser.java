/*
 * Maps JSON onto FindHotListBean through the shared Gson; keys without a matching field are
 * skipped.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.FindHotListBean;

public class FindHotListBeanParser extends BaseParser<FindHotListBean> {
    @Override
    public FindHotListBean parse(String json) throws Exception {
        return GSON.fromJson(json, FindHotListBean.class);
    }
}
