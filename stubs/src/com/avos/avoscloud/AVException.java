// Stand-in for LeanCloud's AVException (not served): the message is JSON with "code" and "error", as the service sends it.
package com.avos.avoscloud;

public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
