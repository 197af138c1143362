/*
 * Has the same shape as MyAlliancesMessageListDTO: a required inline list of MYSDMESSAGE entries.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class MySDMessageListDTO extends DTO {

    @ElementList(inline = true)
    private List<MySDMessageDTO> list;

    public MySDMessageListDTO() {
        super();
    }

}
