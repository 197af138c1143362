/*
 * Holds a required country attribute and an optional inline list of Language entries, each read
 * from a LANGUAGE element. It is not a DTO subclass.
 */
package com.talnenix.jallatec.rsi.dto;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class LanguagesList implements Serializable {

    @Attribute
    private String country;

    @ElementList(required = false, inline = true)
    private List<Language> list;

    public LanguagesList() {
        super();
    }

}
