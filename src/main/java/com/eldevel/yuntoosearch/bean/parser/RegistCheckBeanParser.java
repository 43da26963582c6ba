/*
 * Maps a JSON reply onto RegistCheckBean through the shared Gson; empty input returns null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.RegistCheckBean;

public class RegistCheckBeanParser extends BaseParser<RegistCheckBean> {
    @Override
    public RegistCheckBean parse(String json) throws Exception {
        return GSON.fromJson(json, RegistCheckBean.class);
    }
}
