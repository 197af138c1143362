package com.talnenix.jallatec.rsi.dto.vstouch;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps an APPLICATION element describing an installable app: its name attribute, mandatory flag,
 * text, package, version code and name, download URL, checksum and behaviour value.
 */
@Root(name = "APPLICATION")
public class AppDTO extends DTO implements Serializable {

	/**
	 * With no name given, the XML attribute is called name after the field.
	 */
	@Attribute
	private String name;
	/**
	 * Every element here is required, so a missing one fails deserialization.
	 */
	@Element(name = "MANDATORY")
	private int mandatory;
	@Element(name = "TEXT")
	private String text;
	@Element(name = "PACKAGE")
	private String packageName;
	@Element(name = "VERSIONCODE")
	private int version;
	@Element(name = "VERSIONNAME")
	private String versionName;
	@Element(name = "URL")
	private String downloadURL;

	@Element(name = "CHECKSUM")
	private String checksum;

	@Element(name = "BEHAVIOUR")
	private int behaviour;
}
