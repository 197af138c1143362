/*
 * Holds a required inline run of APPLICATION entries, so an empty run fails to deserialize.
 */
package com.talnenix.jallatec.rsi.dto.vstouch;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class AppsListDTO extends DTO implements Serializable {

	@ElementList(inline = true)
	private List<AppDTO> app;
}
