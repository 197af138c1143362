/*
 * Maps an ID element to an optional keyRing attribute and an optional text child element. The text
 * is read from a child element, not from the body text.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ID")
public class LowBatRegDTO extends DTO {

    @Attribute(required = false)
    private String keyRing;

    @Element(required = false)
    private String text;

    public LowBatRegDTO() {
        super();
    }

}
