/*
 * Parses a JSON reply into MyCollectListBean with the shared Gson; empty input returns null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.MyCollectListBean;

public class MyCollectListBeanParser extends BaseParser<MyCollectListBean> {
    @Override
    public MyCollectListBean parse(String json) throws Exception {
        return GSON.fromJson(json, MyCollectListBean.class);
    }
}
