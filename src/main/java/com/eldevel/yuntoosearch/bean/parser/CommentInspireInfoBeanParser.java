/*
 * Maps a JSON reply onto CommentInspireInfoBean through the shared Gson; malformed JSON throws
 * JsonSyntaxException.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.CommentInspireInfoBean;

public class CommentInspireInfoBeanParser extends BaseParser<CommentInspireInfoBean> {
    @Override
    public CommentInspireInfoBean parse(String json) throws Exception {
        return GSON.fromJson(json, CommentInspireInfoBean.class);
    }
}
