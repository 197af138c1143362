/*
 * Holds an optional inline list whose entries are typed only as Object.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class UnprotectedHouseListDTO extends DTO {

    @ElementList(inline = true, required = false)
    private List<Object> list;
}
