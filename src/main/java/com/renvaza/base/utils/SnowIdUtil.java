/*
 * Singleton that hands out long ids from MyBatis-Plus IdWorker through nextId, using one shared
 * instance returned by getInstance.
 */
package com.renvaza.base.utils;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

/**
 * 雪花ID生成，交给 MyBatis-Plus 的生成器
 */
public class SnowIdUtil {

    private static final SnowIdUtil INSTANCE = new SnowIdUtil();

    public static SnowIdUtil getInstance() {
        return INSTANCE;
    }

    public long nextId() {
        return IdWorker.getId();
    }
}
