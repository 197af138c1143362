package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * enable is kept as text, not parsed as a boolean. buttontitle, enable, name and the text are
 * required; only location may be missing.
 */
@Root(name = "FIELD")
public class FieldTahomaDTO extends DTO {

    /**
     * Su valor se muestra en el botón de la app de tahoma (Iniciar y/o Parar)
     */
    @Attribute(name = "buttontitle")
    private String buttontitle;
    /**
     * Si su valor es “true” el logotipo y el botón se colorean en verde.
     */
    @Attribute(name = "enable")
    private String enable;
    /**
     * Su valor se muestra en la pestaña “Location” de la Pantalla de Edit de la
     * pantalla de la Herramienta de Instalación.
     */
    @Attribute(name = "location", required = false)
    private String location;
    /**
     * Identificador de la entrada a configurar por el módulo TAHOMA (1, 2, 3)
     */
    @Attribute(name = "name")
    private String name;
    /**
     * Pueden tener el valor “start” o “stop” para el id={1} y “Pause” para el
     * id={2}
     */
    @Text
    private String text;

    public FieldTahomaDTO() {
        super();
    }
}
