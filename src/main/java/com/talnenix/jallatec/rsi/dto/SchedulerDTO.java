/*
 * Adds an optional SCHEDULING_LIST child element to CommonDTO's fields, read into an
 * ElementListHolder.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Element;

import unnamed.ElementListHolder;

public class SchedulerDTO extends CommonDTO {

    @Element(required = false, name = "SCHEDULING_LIST")
    private ElementListHolder schedulingList;

    public SchedulerDTO() {
        super();
    }
}
