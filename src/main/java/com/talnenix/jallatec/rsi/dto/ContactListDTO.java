/*
 * Holds an optional inline list of untyped entries, which stays null when the input has none.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class ContactListDTO extends CommonDTO {

    @ElementList(required = false, inline = true)
    private List<Object> list;

    public ContactListDTO() {
        super();
    }

}
