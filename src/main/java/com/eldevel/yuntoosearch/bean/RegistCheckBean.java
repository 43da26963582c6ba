/*
 * Holds a success code, an error message and an int exist value.
 */
package com.eldevel.yuntoosearch.bean;

public class RegistCheckBean {
    public int success;
    public String error_message;
    public Result result;

    public static class Result {
        public int exist;
    }
}
