/*
 * Turns a JSON reply into InspireUserListBean with the shared Gson; null or empty input yields
 * null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.InspireUserListBean;

public class InspireUserListParser extends BaseParser<InspireUserListBean> {
    @Override
    public InspireUserListBean parse(String json) throws Exception {
        return GSON.fromJson(json, InspireUserListBean.class);
    }
}
