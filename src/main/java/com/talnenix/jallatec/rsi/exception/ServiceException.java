/*
 * Checked exception carrying an integer statusCode with its message; constructors taking a cause
 * set 500, the explicit one stores the given code, and the empty one leaves 0.
 */
package com.talnenix.jallatec.rsi.exception;

public class ServiceException extends Exception {

    public int statusCode;

    public ServiceException() {
    }

    public ServiceException(final Throwable throwable) {
        super(throwable);
        statusCode = 500;
    }

    public ServiceException(final int statusCode, final String msg) {
        super(msg);
        this.statusCode = statusCode;
    }

    public ServiceException(final String msg, final Throwable throwable) {
        super(msg, throwable);
        statusCode = 500;
    }
}
