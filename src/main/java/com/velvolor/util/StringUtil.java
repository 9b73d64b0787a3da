package com.velvolor.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * String helpers: splitting, defaults, literal replacement, number, money and date formatting.
 * Numbers are formatted with ',' for grouping and '.' for decimals whatever the device locale.
 */
public class StringUtil {

    /**
     * s split at "," (see {@link #toStringVector(String, String)}).
     */
    public static List<String> toStringVector(String s) {
        return toStringVector(s, ",");
    }

    /**
     * s split at each occurrence of the literal separator, each token trimmed. Empty tokens between
     * separators are kept; null or an empty s gives an empty list.
     */
    public static List<String> toStringVector(String s, String separator) {
        List<String> tokens = new ArrayList<>();
        if (s == null || s.isEmpty()) return tokens;
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) >= 0) {
            tokens.add(s.substring(start, end).trim());
            start = end + separator.length();
        }
        tokens.add(s.substring(start).trim());
        return tokens;
    }

    public static String[] toStringArray(String s, String separator) {
        return toStringVector(s, separator).toArray(new String[0]);
    }

    /**
     * The items of a that b holds, in a's order.
     */
    public static String[] intersect(String[] a, Collection<String> b) {
        List<String> result = new ArrayList<>();
        for (String s : a) {
            if (b.contains(s)) result.add(s);
        }
        return result.toArray(new String[0]);
    }

    /**
     * def when s is null.
     */
    public static String nvl(String s, String def) {
        return s == null ? def : s;
    }

    /**
     * def when s is null or empty.
     */
    public static String nvlEx(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }

    /**
     * Every occurrence of the literal find replaced by replacement; a null text stays null.
     */
    public static String replaceAll(String text, String find, String replacement) {
        return text == null ? null : text.replace(find, replacement);
    }

    /**
     * The text without markup tags ({@code <...>}), for showing a server or exception message in a
     * plain label; null stays null.
     */
    public static String stripUserContent(String text) {
        return text == null ? null : text.replaceAll("<[^>]*>", "");
    }

    /**
     * The trimmed text as an int; 0 when it is null, empty or not a number.
     */
    public static Integer parseInt(String s) {
        if (s == null) return 0;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * v formatted with a DecimalFormat pattern such as "#,###" or "00".
     */
    public static String format(double v, String pattern) {
        return decimalFormat(pattern).format(v);
    }

    private static DecimalFormat decimalFormat(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * The whole amount with grouping: 19500 gives "19,500".
     */
    public static String formatMoney(long amount) {
        return decimalFormat("#,##0").format(amount);
    }

    /**
     * The whole number with grouping, as formatMoney, for amounts and counts of any size.
     */
    public static String formatLongMoney(long amount) {
        return formatMoney(amount);
    }

    /**
     * The amount shortened to at most two decimals of thousands, millions or billions: 950, 1.5k,
     * 12m, 2.25b. The letters are lower case.
     */
    public static String formatShortMoney(long amount) {
        double v = amount;
        int unit = 0;
        while (unit < 3 && Math.abs(v) >= 999.995) {
            v /= 1000;
            unit++;
        }
        return unit == 0 ? String.valueOf(amount) : format(v, "#.##") + "kmb".charAt(unit - 1);
    }

    /**
     * Two hex digits a byte: "0a1F" gives {10, 31}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
