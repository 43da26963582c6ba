/*
 * Parses a JSON reply into MyMessageListBean with the shared Gson; null or empty input gives null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.MyMessageListBean;

public class MyMessageBeanParser extends BaseParser<MyMessageListBean> {
    @Override
    public MyMessageListBean parse(String json) throws Exception {
        return GSON.fromJson(json, MyMessageListBean.class);
    }
}
