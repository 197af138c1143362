/*
 * ServiceException for unexpected failures; every constructor sets status 500, whether it wraps a
 * cause or takes a message.
 */
package com.talnenix.jallatec.rsi.exception;

public class UnexpectedException extends ServiceException {

    public UnexpectedException(final Throwable throwable) {
        super(throwable);
    }

    public UnexpectedException(final String msg) {
        super(500, msg);
    }

    public UnexpectedException(final String msg, final Throwable throwable) {
        super(msg, throwable);
    }
}
