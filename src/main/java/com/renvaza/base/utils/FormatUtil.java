/*
 * Static checks for null and empty values, plus a helper that swaps a null string for a default.
 */
package com.renvaza.base.utils;

/**
 * 格式判断工具
 */
public class FormatUtil {

    /**
     * 字符串为null或空串
     */
    public static boolean isEmpty(String value) {
        // Only null and "" count as empty; a blank " " does not.
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /**
     * 为null时返回默认值
     */
    public static String isNullToString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
