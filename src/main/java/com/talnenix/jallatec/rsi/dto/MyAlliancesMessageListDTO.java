/*
 * Holds a required inline list of MySDMessageDTO entries, read as MYSDMESSAGE elements, and has no
 * attributes.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class MyAlliancesMessageListDTO extends DTO {

    @ElementList(inline = true)
    private List<MySDMessageDTO> list;

    public MyAlliancesMessageListDTO() {
        super();
    }

}
