/*
 * Turns a JSON reply into MyPublishListBean with the shared Gson; empty input yields null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.MyPublishListBean;

public class MyPublishListBeanParser extends BaseParser<MyPublishListBean> {
    @Override
    public MyPublishListBean parse(String json) throws Exception {
        return GSON.fromJson(json, MyPublishListBean.class);
    }
}
