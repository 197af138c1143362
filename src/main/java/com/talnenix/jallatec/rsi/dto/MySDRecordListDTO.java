/*
 * Holds an optional inline list of untyped entries, which stays null when none are present.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class MySDRecordListDTO extends DTO {

    @ElementList(required = false, inline = true)
    private List<Object> list;

    public MySDRecordListDTO() {
        super();
    }

}
