/*
 * Base entity with a Long key that MyBatis-Plus maps as an auto-increment table id; subclasses
 * inherit the key and its getter and setter.
 */
package com.renvaza.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.renvaza.base.comment.Comment;

import java.io.Serializable;

/**
 * @Description：带自增主键的实体基类，已设置的id在插入时保留
 */
public class IdEntity implements Serializable {

    /**
     * 主键
     */
    @Comment("主键")
    @TableId(type = IdType.AUTO)
    private Long id;

    @Override
    public String toString() {
        return "IdEntity(id=" + this.getId() + ")";
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns this so calls can be chained, for example new IdEntity().setId(5L).getId().
     */
    public IdEntity setId(Long id) {
        this.id = id;
        return this;
    }
}
