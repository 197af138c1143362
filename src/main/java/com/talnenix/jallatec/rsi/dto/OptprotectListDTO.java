/*
 * Holds an optional inline list of OptionDTO entries, each read from an OPTION element.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class OptprotectListDTO extends DTO {

    @ElementList(required = false, inline = true)
    private List<OptionDTO> list;

    public OptprotectListDTO() {
        super();
    }

}
