package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class KeyListDTO extends DTO {

    /**
     * Required inline list of KEY entries; totalkey and totalkeycontrolled are both required
     * counts.
     */
    @ElementList(inline = true)
    private List<KeyDTO> list;

    /**
     * toda las keyrings
     */
    @Attribute(name = "totalkey")
    private int totalKey;

    /**
     * todas las keyrings configuradas y en aviso
     */
    @Attribute(name = "totalkeycontrolled")
    private int totalKeycontrolled;

    public KeyListDTO() {
        super();
    }

}
