/*
 * Holds an optional inline run of SecondaryUserDTO entries.
 */
package com.talnenix.jallatec.rsi.dto.web;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class SecondaryUserListDTO extends DTO {

    @ElementList(inline = true, required = false)
    private List<SecondaryUserDTO> list;


}
