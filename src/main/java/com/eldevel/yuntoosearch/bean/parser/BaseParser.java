/*
 * Base for all parsers: each subclass turns JSON into T, sharing one Gson instance.
 */
package com.eldevel.yuntoosearch.bean.parser;

import com.google.gson.Gson;

public abstract class BaseParser<T> {
    protected static final Gson GSON = new Gson();

    public abstract T parse(String json) throws Exception;
}
