/*
 * Maps an INSTALLATION element: numinst, alias and country come from attributes, and five optional
 * child blocks are each read into a nested class. These cover devices, code words, phones, emails
 * and per-service phone and email lists. All mappings are optional, so a partial INSTALLATION
 * still deserializes.
 */
package com.talnenix.jallatec.rsi.dto.web;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets INSTALLATION carry elements and attributes that no field maps, and they are
 * skipped rather than failing deserialization.
 */
@Root(name = "INSTALLATION", strict = false)
public class MyInstallationDTO extends DTO {

	@Attribute(name = "numinst", required = false)
	private String numInst;
	@Attribute(name = "alias", required = false)
	private String alias;
	@Attribute(required = false)
	private String country;
	@Element(name = "DEVICES", required = false)
	private Devices deviceList;
	@Element(name = "CODEWORDS", required = false)
	private CodeWords codeWords;
	@Element(name = "PHONES", required = false)
	private Phones phones;
	@Element(name = "EMAILS", required = false)
	private Emails emails;
	@Element(name = "SERVICESATTRIBUTES", required = false)
	private ServicesAttributes servicesattributes;

	/**
	 * Wraps the DEVICES block; its inline entries are typed only as Object.
	 */
	public static final class Devices {

		@ElementList(inline = true, required = false)
		public List<Object> list;

	}

	/**
	 * The three code words are optional attributes on CODEWORDS, which is also non-strict.
	 */
	@Root(name = "CODEWORDS", strict = false)
	public static final class CodeWords {

		@Attribute(required = false)
		public String securitas;
		@Attribute(required = false)
		public String coercion;
		@Attribute(required = false)
		public String customer;
	}

	public static final class Phones {

		@ElementList(inline = true, required = false)
		public List<Object> phones;

	}

	/**
	 * Same shape as Phones, but used for the PHONE child of SERVICESATTRIBUTES rather than the
	 * PHONES block.
	 */
	public static final class PhoneList {

		@ElementList(inline = true, required = false)
		public List<Object> phone;

	}

	public static final class Emails {

		@ElementList(inline = true, required = false)
		public List<Object> emails;

	}

	/**
	 * Same shape as Emails, but used for the EMAIL child of SERVICESATTRIBUTES.
	 */
	public static final class EmailList {

		@ElementList(inline = true, required = false)
		public List<Object> email;

	}

	/**
	 * Groups the per-service PHONE and EMAIL lists, each optional.
	 */
	public static final class ServicesAttributes {

		@Element(name = "PHONE", required = false)
		private PhoneList phoneservices;
		@Element(name = "EMAIL", required = false)
		private EmailList emailservices;

	}
}
