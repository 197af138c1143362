/*
 * Maps inline SERVICE entries plus a required active attribute. The active count is parsed
 * separately from the list.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ServiceListDTO extends DTO {

    /**
     * Cantidad de servicios instalados y en uso.
     */
    @Attribute(name = "active")
    private int activeServices;

    /**
     * The list is required and inline, so the entries sit directly under the list element.
     */
    @ElementList(inline = true)
    private List<ServiceDTO> list;

    public ServiceListDTO() {
        super();
    }

}
