package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class AttListDTO extends DTO {

    /**
     * Required inline list of SRVATT entries, matched by AttDTO's root name rather than by a
     * wrapper element.
     */
    @ElementList(inline = true)
    private List<AttDTO> attList;

    /**
     * Corresponde con el id del listado de elementos de la configuración del
     * servicio de forma que si el id es conocido el texto se muestra en la
     * interfaz de usuario en el check box, combo, etc. que si es desconocido la
     * información no tenga a priori esa utilidad.
     */
    @Attribute(name = "name")
    private String name;

    public AttListDTO() {
        super();
    }

}
