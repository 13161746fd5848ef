/*
 * Generic MyBatis-Plus service whose save chooses insert or update by looking up the entity's key
 * in its own table.
 */
package com.renvaza.base.services;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.io.Serializable;

/**
 * 通用 Service
 */
public class BaseService<T, M extends BaseMapper<T>> extends ServiceImpl<M, T> {

    /**
     * 保存：id为空或表中不存在此id时插入，否则更新
     */
    @Override
    public boolean save(T entity) {
        TableInfo tableInfo = TableInfoHelper.getTableInfo(getEntityClass());
        // The key value is read through the table metadata for the entity class, not through a
        // named getter.
        Object id = tableInfo.getPropertyValue(entity, tableInfo.getKeyProperty());
        // A null key, or a key with no row, is inserted; otherwise the row is updated, at the cost
        // of one extra select whenever a key is set.
        if (id == null || getById((Serializable) id) == null) {
            return super.save(entity);
        }
        return updateById(entity);
    }
}
