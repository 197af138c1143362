/*
 * Wraps DEVICE entries written inline under the list element. It also reads a required numdevices
 * attribute as an int.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * <DEVICELIST numdevices="&{NUMDEVICES}&">
 * <DEVICE></DEVICE> <DEVICE></DEVICE>
 * </DEVICELIST>
 */
public class DeviceListDTO extends DTO {

    @ElementList(entry = "DEVICE", inline = true)
    private List<DeviceDTO> list;

    /**
     * This count is parsed apart from the entries, so nothing forces it to match the list size.
     */
    @Attribute(name = "numdevices")
    private int numDevices;

    public DeviceListDTO() {
        super();
    }

}
