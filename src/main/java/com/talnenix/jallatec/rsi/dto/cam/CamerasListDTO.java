/*
 * Maps a Total attribute and an inline run of CAMARA entries, both optional.
 */
package com.talnenix.jallatec.rsi.dto.cam;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class CamerasListDTO extends DTO {

	/**
	 * Taken from the attribute as given and never checked against the list size.
	 */
	@Attribute(name = "Total", required = false)
	private int totalList;

	@ElementList(inline = true, required = false)
	public List<CameraDTO> list;
}
