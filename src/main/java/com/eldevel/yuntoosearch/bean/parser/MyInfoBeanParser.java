/*
 * Maps JSON onto MyInfoBean through the shared Gson; malformed JSON throws JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.MyInfoBean;

public class MyInfoBeanParser extends BaseParser<MyInfoBean> {
    @Override
    public MyInfoBean parse(String json) throws Exception {
        return GSON.fromJson(json, MyInfoBean.class);
    }
}
