/*
 * Maps three required string attributes: email, lang and phone. It does not extend DTO, so it
 * carries no error or content.
 */
package com.talnenix.jallatec.rsi.dto;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class ServiceConfData implements Serializable {

    @Attribute(name = "email")
    private String email;

    @Attribute(name = "lang")
    private String lang;

    @Attribute(name = "phone")
    private String phone;

    public ServiceConfData() {
        super();
    }
}
