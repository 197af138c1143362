/*
 * Holds optional inline LowBatRegDTO entries, written as ID elements, and a required total
 * attribute. The total is parsed independently of how many entries appear.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class LowBatListDTO extends DTO {

    @ElementList(required = false, inline = true)
    private List<LowBatRegDTO> list;

    /**
     * Indica cantidad de Keyring con baja de batería
     */
    @Attribute(name = "total")
    private int total;

    public LowBatListDTO() {
        super();
    }

}
