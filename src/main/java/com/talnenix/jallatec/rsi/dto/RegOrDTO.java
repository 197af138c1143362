/*
 * Maps an EVENT element whose only required attribute is datetime, which is kept as text. Every
 * other attribute is optional.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "EVENT")
public class RegOrDTO extends DTO {

    @Attribute(required = false)
    private String address;

    @Attribute
    private String datetime;

    @Attribute(required = false)
    private String duration;

    @Attribute(required = false)
    private String idSignal;

    @Attribute(required = false)
    private String idType;

    @Attribute(required = false)
    private String keyRing;

    /**
     * When absent, these optional doubles keep 0.0, so a missing position reads the same as
     * coordinates 0,0.
     */
    @Attribute(required = false)
    private double latitude;

    @Attribute(required = false)
    private double longitude;

    public RegOrDTO() {
        super();
    }

}
