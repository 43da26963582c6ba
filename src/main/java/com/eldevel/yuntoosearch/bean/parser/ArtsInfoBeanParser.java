/*
 * Maps a JSON reply onto ArtsInfoBean; malformed JSON throws a Gson JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.ArtsInfoBean;

public class ArtsInfoBeanParser extends BaseParser<ArtsInfoBean> {
    @Override
    public ArtsInfoBean parse(String json) throws Exception {
        return GSON.fromJson(json, ArtsInfoBean.class);
    }
}
