package com.velvolor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Escaping of text for URLs.
 */
public class StringEscapeUtil {

    /**
     * s encoded as UTF-8 for a URL query value; null gives "".
     */
    public static String escapeUrl(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
