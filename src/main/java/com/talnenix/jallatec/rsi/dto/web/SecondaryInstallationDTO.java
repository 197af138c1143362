/*
 * Maps an INSTALLATION element with a required numinst attribute and an optional main flag that
 * defaults to false.
 */
package com.talnenix.jallatec.rsi.dto.web;

import com.talnenix.jallatec.rsi.dto.DTO;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "INSTALLATION")
public class SecondaryInstallationDTO extends DTO {

	@Attribute
	private String numinst;
	@Attribute(required = false)
	private boolean main;
}
