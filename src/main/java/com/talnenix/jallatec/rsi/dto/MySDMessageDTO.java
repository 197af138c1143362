/*
 * Maps a MYSDMESSAGE element to two required attributes, desc and url. If either is missing,
 * parsing fails.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "MYSDMESSAGE")
public class MySDMessageDTO extends DTO {

    @Attribute
    private String desc;

    @Attribute
    private String url;

    public MySDMessageDTO() {
        super();
    }

}
