/*
 * Tells whether the JVM's os.name property starts with "windows", ignoring case.
 */
package com.renvaza.base.utils;

/**
 * 操作系统判断
 */
public class OperateSystemUtil {

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }
}
