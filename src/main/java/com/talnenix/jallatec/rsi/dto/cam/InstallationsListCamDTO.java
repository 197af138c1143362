/*
 * Maps a Total attribute and an inline run of Installation entries, both optional.
 */
package com.talnenix.jallatec.rsi.dto.cam;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class InstallationsListCamDTO extends DTO {

	/**
	 * Read as given; a missing attribute leaves 0 whatever the list holds.
	 */
	@Attribute(name = "Total", required = false)
	private int totalList;

	@ElementList(inline = true, required = false)
	public List<InstallationCamsDTO> list;
}
