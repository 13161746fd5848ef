/*
 * Unchecked exception for failed input checks, carrying only a message.
 */
package com.renvaza.base.error;

/**
 * 校验异常
 */
public class ValidateException extends RuntimeException {

    public ValidateException(String message) {
        super(message);
    }
}
