/*
 * Maps an Installation element to optional number and type strings.
 */
package com.talnenix.jallatec.rsi.dto.cam;

import com.talnenix.jallatec.rsi.dto.DTO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Installation")
public class InstallationCamsDTO extends DTO {

	@Element(name = "Number", required = false)
	public String number;
	@Element(name = "Type", required = false)
	public String type;
}
