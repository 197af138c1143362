/*
 * Holds an optional inline list of RegOrDTO entries, written as EVENT elements, which stays null
 * when none appear.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class RegOrListDTO extends DTO {
	@ElementList(inline = true, required = false)
	private List<RegOrDTO> events;

	public RegOrListDTO() {
		super();
	}
}
