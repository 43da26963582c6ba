/*
 * Parses a JSON reply into EldevelImageListBean with the shared Gson; null or empty input returns
 * null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.EldevelImageListBean;

public class EldevelImageListBeanParser extends BaseParser<EldevelImageListBean> {
    @Override
    public EldevelImageListBean parse(String json) throws Exception {
        return GSON.fromJson(json, EldevelImageListBean.class);
    }
}
