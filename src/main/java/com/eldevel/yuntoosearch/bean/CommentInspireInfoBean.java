/*
 * Holds only a success code and an error message, with no data.
 */
package com.eldevel.yuntoosearch.bean;

public class CommentInspireInfoBean {
    public int success;
    public String error_message;
}
