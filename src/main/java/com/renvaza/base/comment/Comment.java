/*
 * Annotation kept at runtime that attaches a text description to a type or a field, as on the key
 * field of IdEntity.
 */
package com.renvaza.base.comment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表及字段的注释
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Comment {
    String value();
}
