/*
 * Maps one device element to its body text plus five attributes. Every attribute except cost is
 * required, so a missing one makes parsing fail.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class DeviceDTO extends DTO {

    @Text
    private String text;

    @Attribute
    private String code;

    @Attribute(required = false)
    private String cost;

    @Attribute
    private String id;

    @Attribute(name = "numdevices")
    private String numDevices;

    @Attribute
    private String type;

    public DeviceDTO() {
        super();
    }

}
