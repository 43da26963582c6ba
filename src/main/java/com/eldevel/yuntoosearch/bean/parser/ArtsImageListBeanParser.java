/*
 * Turns a JSON reply into an ArtsImageListBean with the shared Gson; empty input gives null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.ArtsImageListBean;

public class ArtsImageListBeanParser extends BaseParser<ArtsImageListBean> {
    @Override
    public ArtsImageListBean parse(String json) throws Exception {
        return GSON.fromJson(json, ArtsImageListBean.class);
    }
}
