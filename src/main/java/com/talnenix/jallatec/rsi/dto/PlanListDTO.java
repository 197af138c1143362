/*
 * Holds a required inline list of untyped entries and a required total attribute parsed as an int.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class PlanListDTO extends DTO {
	@ElementList(inline = true)
	private List<Object> list;
	@Attribute(name = "total")
	private int total;

	public PlanListDTO() {
		super();
	}

}
