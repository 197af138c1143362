/*
 * Maps two count attributes and an inline, required list of KeyDTO entries.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ZoneListDTO extends DTO {

	/**
	 * Both count attributes are required, and the list size is never checked against them.
	 */
	@Attribute(name = "totalkey")
	private int totalKey;

	@Attribute(name = "totalkeycontrolled")
	private int totalKeycontrolled;

	@ElementList(inline = true)
	private List<KeyDTO> list;
}
