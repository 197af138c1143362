/*
 * Reports a bad parameter as a ServiceException with status code 500.
 */
package com.talnenix.jallatec.rsi.exception;

public class InvalidParamException extends ServiceException {

    public InvalidParamException(String msg) {
        super(500, msg);
    }
}
