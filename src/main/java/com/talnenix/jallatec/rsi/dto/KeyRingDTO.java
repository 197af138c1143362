package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Shares the root name ID with LowBatRegDTO; here the text is element content, not a child
 * element.
 */
@Root(name = "ID")
public class KeyRingDTO extends DTO {

    /**
     * Indica el valor de la keyring desde donde se ha activado la baja de
     * batería.
     */
    @Attribute(name = "keyRing", required = false)
    private String keyRing;
    /**
     * Indica la fecha, hora, e instrumento de donde deriva la información.
     */
    @Text(required = false)
    private String text;

    public KeyRingDTO() {
        super();
    }
}
