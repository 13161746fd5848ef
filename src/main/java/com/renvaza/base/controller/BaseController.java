package com.renvaza.base.controller;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.base.services.BaseService;

/**
 * 通用 Controller
 *
 * @param <Q> 查询对象
 * @param <T> 实体
 * @param <M> Mapper
 * @param <S> Service
 */
public abstract class BaseController<Q, T, M extends BaseMapper<T>, S extends BaseService<T, M>> {

    protected S repository;

    public void setRepository(S repository) {
        this.repository = repository;
    }

    /**
     * 保存前处理
     */
    protected T handleBeforeSave(T data) {
        return data;
    }
}
