/*
 * Base class for the DTOs here. It keeps content text plus an error whose presence marks failure,
 * and isSuccess reads that error.
 */
package com.talnenix.jallatec.rsi.dto;

import com.talnenix.jallatec.rsi.exception.ServiceException;

import java.io.Serializable;

public class DTO implements Serializable {

    private String content;

    public ServiceException error;

    public DTO() {
        super();
    }

    /**
     * Returns true only while error is null, and is final so subclasses keep this rule.
     */
    public final boolean isSuccess() {
        return error == null;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
