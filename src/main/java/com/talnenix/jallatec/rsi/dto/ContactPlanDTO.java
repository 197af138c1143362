/*
 * Adds two optional XML attributes. Its int field active hides CommonDTO's public boolean field of
 * the same name.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;

public class ContactPlanDTO extends CommonDTO {

    @Attribute(required = false)
    private int active;

    @Attribute(required = false)
    private String request;

    public ContactPlanDTO() {
        super();
    }
}
