package com.renvaza.file.constant;

/**
 * Values are inlined into callers at compile time, so recompile users after changing them.
 */
public interface FileConstant {
    /** 常量: 文件类型-图片 */
    final String FILE_TYPE_IMAGE = "image";

    /** 常量: 文件类型-文件 */
    final String FILE_TYPE_FILE = "file";
}
