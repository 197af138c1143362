/*
 * Has the same shape as DeviceListDTO but with untyped entries. Both the inline list and the
 * numdevices int attribute are required.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ImgDeviceListDTO extends DTO {

    @ElementList(inline = true)
    private List<Object> list;

    @Attribute(name = "numdevices")
    private int numDevices;

    public ImgDeviceListDTO() {
        super();
    }

}
