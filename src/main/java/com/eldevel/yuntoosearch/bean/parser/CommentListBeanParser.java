/*
 * Turns a JSON reply into CommentListBean with the shared Gson; null input yields null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.CommentListBean;

public class CommentListBeanParser extends BaseParser<CommentListBean> {
    @Override
    public CommentListBean parse(String json) throws Exception {
        return GSON.fromJson(json, CommentListBean.class);
    }
}
