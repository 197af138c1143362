/*
 * Adds an optional SCHEDULING_LIST element, read into an UnprotectedHouseListDTO, to the members
 * inherited from CommonDTO.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Element;

public class UnprotectedHouseListerDTO extends CommonDTO {

    @Element(name = "SCHEDULING_LIST", required = false)
    private UnprotectedHouseListDTO unprotectedHouseList;

}
