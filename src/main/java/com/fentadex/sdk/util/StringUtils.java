/*
 * Null-tolerant string checks. isEmpty counts only null and "", while isBlank and trimToNull also
 * treat whitespace-only text as empty.
 */
package com.fentadex.sdk.util;

/**
 * 字符串工具，均可接受null
 */
public final class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 为null、空串或只含空白时为true
     */
    public static boolean isBlank(String str) {
        // trim drops only characters up to U+0020, so text holding just a full-width space
        // (U+3000) is not blank.
        return str == null || str.trim().length() == 0;
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * 去除首尾空白，结果为空串时返回null
     */
    public static String trimToNull(String str) {
        String trimmed = trim(str);
        return isEmpty(trimmed) ? null : trimmed;
    }
}
