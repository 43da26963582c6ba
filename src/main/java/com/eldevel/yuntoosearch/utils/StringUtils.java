package com.eldevel.yuntoosearch.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Text helpers. Display text is never null. Free text sent to the server (nickname, intro) and the
 * cached user JSON are percent-encoded (UTF-8, space as %20); decode reverses it and leaves plain text
 * as it is.
 */
public class StringUtils {

    public static String clean(String s) {
        return s == null ? "" : s;
    }

    public static String nullToEmpty(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String normalize(String s) { return clean(s); }

    public static String safeString(String s) { return clean(s); }

    public static String format(String s) { return clean(s); }

    public static String sanitize(String s) { return clean(s); }

    public static String toDisplayString(String s) { return clean(s); }

    public static String toDisplayText(String s) { return clean(s); }

    public static String toSafeString(String s) { return clean(s); }

    public static String convert(String s) { return clean(s); }

    public static String formatText(String s) { return clean(s); }

    public static String parseTags(String s) { return clean(s); }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(clean(s), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String s) { return encode(s); }

    public static String urlEncode(String s) { return encode(s); }

    public static String encodeUrl(String s) { return encode(s); }

    public static String decode(String s) {
        try {
            // '+' is kept: encode writes spaces as %20, and plain text may hold a real '+'.
            return URLDecoder.decode(clean(s).replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return clean(s);
        }
    }

    public static String decodeText(String s) { return decode(s); }
}
