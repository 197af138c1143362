/*
 * Holds an optional inline run of SecondaryInstallationDTO entries.
 */
package com.talnenix.jallatec.rsi.dto.web;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class SecondaryInstallationListDTO extends DTO {

    @ElementList(inline = true, required = false)
    private List<SecondaryInstallationDTO> list;
}
