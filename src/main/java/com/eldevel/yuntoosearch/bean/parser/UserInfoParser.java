/*
 * Turns a JSON reply into UserBean with the shared Gson; empty input yields null.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.eldevel.yuntoosearch.bean.UserBean;

public class UserInfoParser extends BaseParser<UserBean> {
    @Override
    public UserBean parse(String json) throws Exception {
        return GSON.fromJson(json, UserBean.class);
    }
}
