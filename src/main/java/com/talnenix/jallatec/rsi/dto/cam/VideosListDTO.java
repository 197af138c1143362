/*
 * Holds a Total count and an inline run of VIDEO entries. getSortedVideos reorders that same list
 * newest first.
 */
package com.talnenix.jallatec.rsi.dto.cam;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class VideosListDTO extends DTO {

	/**
	 * Sorts ascending by VideoDTO.compareTo, then reverses, so the newest come first and undated
	 * videos last. The list is changed in place, and the same reference is returned.
	 */
	public final List<VideoDTO> getSortedVideos() {
		Collections.sort(list);
		Collections.reverse(list);
		return list;
	}

	@Attribute(name = "Total", required = false)
	public int totalList;

	// A page without VIDEO entries leaves this empty list in place.
	@ElementList(inline = true, required = false)
	public List<VideoDTO> list = new ArrayList<VideoDTO>();
}
