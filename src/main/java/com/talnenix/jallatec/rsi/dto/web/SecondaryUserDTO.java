/*
 * Maps a USER element: login, main flag, phone, mail and language come from optional attributes,
 * and the user's installations come from an optional INSTALLATIONS block read into
 * SecondaryInstallationListDTO.
 */
package com.talnenix.jallatec.rsi.dto.web;

import com.talnenix.jallatec.rsi.dto.DTO;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "USER")
public class SecondaryUserDTO extends DTO {

    @Attribute(required = false)
    private String login;
    /**
     * A boolean, so a missing attribute reads as false.
     */
    @Attribute(required = false)
    private boolean main;
    @Attribute(required = false)
    private String phone;
    @Attribute(required = false)
    private String mail;
    @Attribute(required = false)
    private String language;
    @Element(name = "INSTALLATIONS", required = false)
    private SecondaryInstallationListDTO secondaryInstallations;
}
