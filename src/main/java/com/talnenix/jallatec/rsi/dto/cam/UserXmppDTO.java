/*
 * Maps two required elements, User and Password; a missing one fails deserialization.
 */
package com.talnenix.jallatec.rsi.dto.cam;

import com.talnenix.jallatec.rsi.dto.DTO;

import org.simpleframework.xml.Element;

public class UserXmppDTO extends DTO {
	@Element(name = "User")
	public String user;
	@Element(name = "Password")
	public String password;
}
