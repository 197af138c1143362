/*
 * Maps a TAHOMAFIELDS XML element to a box serial, a numinst value and a run of FieldTahomaDTO
 * entries.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TAHOMAFIELDS")
public class TahomaDTO extends DTO {

	@Element(name = "BOXSERIAL", required = false)
	private String boxNumber;
	@Element(name = "NUMINST", required = false)
	private String numinst;
	/**
	 * Inline and required by default, unlike the two optional elements above.
	 */
	@ElementList(inline = true)
	private List<FieldTahomaDTO> list;
}
