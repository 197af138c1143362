/*
 * Maps a REG element, which is one record. Six attributes are required and parsing fails if any is
 * missing, while cost, device, source, user and the FIELD entries may be absent.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "REG")
public class RegDTO extends DTO {

    @Attribute
    private String alias;
    @Attribute(required = false)
    private String cost;
    @Attribute(required = false)
    private String device;
    /**
     * These entries are untyped and written inline, directly under REG, with no wrapper element.
     */
    @ElementList(inline = true, name = "FIELD", required = false)
    private List<Object> fieldList;
    @Attribute
    private String idsignal;
    /**
     * Indica si corresponde a un vídeo (puntos azules = 0 ; vídeo = 1)
     */
    @Attribute
    private int img;
    @Attribute
    private int signaltype;
    @Attribute(required = false)
    private String source;
    /**
     * The time is kept as raw text, and nothing in this class parses it.
     */
    @Attribute
    private String time;
    /**
     * Nombre del instrumento
     */
    @Attribute
    private String type;
    @Attribute(required = false)
    private String user;

    public RegDTO() {
        super();
    }

}
