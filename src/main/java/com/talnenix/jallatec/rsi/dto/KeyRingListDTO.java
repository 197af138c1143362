/*
 * Maps a KEYRINGS element to an optional inline list of KeyRingDTO entries, each written as an ID
 * element. The list stays null when there are none.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "KEYRINGS")
public class KeyRingListDTO extends DTO {

    @ElementList(required = false, inline = true)
    private List<KeyRingDTO> keyrings;

    public KeyRingListDTO() {
        super();
    }
}
