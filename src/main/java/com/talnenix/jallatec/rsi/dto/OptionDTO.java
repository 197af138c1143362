/*
 * Maps an OPTION element to required body text plus an optional orden attribute. The orden value
 * is kept as a string, not parsed as a number.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "OPTION")
public class OptionDTO extends DTO {

    @Attribute(name = "orden", required = false)
    private String orden;
    @Text
    private String text;

    public OptionDTO() {
        super();
    }

}
