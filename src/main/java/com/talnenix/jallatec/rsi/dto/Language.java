/*
 * Maps a LANGUAGE element to two required attributes, desc and id. It does not extend DTO, so it
 * has no error state.
 */
package com.talnenix.jallatec.rsi.dto;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "LANGUAGE")
public class Language implements Serializable {

    @Attribute
    private String desc;

    @Attribute
    private String id;

    public Language() {
        super();
    }

}
