/*
 * Parses a JSON reply into ViewPaperBean with the shared Gson; null input returns null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.ViewPaperBean;

public class ViewpaperBeanParser extends BaseParser<ViewPaperBean> {
    @Override
    public ViewPaperBean parse(String json) throws Exception {
        return GSON.fromJson(json, ViewPaperBean.class);
    }
}
