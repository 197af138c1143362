package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root name is spelled INSTALATION and must match the response exactly, since inline
 * installation lists find their entries by it.
 */
@Root(name = "INSTALATION")
public class InstallationDTO extends DTO {

    /**
     * Cuando es 1 significa que hay alguna alarma en esta instalación
     */
    @Attribute(required = false)
    private int alarm;

    /**
     * Alias de la instalación
     */
    @Element(name = "ALIAS", required = false)
    public String alias;

    @Element(name = "ALLIANCES", required = false)
    private String alliances;

    @Element(name = "DTMF", required = false)
    private String dtmf;

    /**
     * Defaults to 0 when the attribute is absent, like alarm and id.
     */
    @Attribute(required = false)
    private int due;

    /**
     * El identificador de la instalación
     */
    @Attribute(required = false)
    private int id;

    @Element(name = "INSTIBS", required = false)
    private String insTibs;

    /**
     * Indica el tipo de la conexión de la linea si es analógica (A) o ADSL (B)
     */
    @Element(name = "LINEA", required = false)
    public String line;

    /**
     * Contiene el numero de instalación
     */
    @Element(name = "NUMINST")
    private String number;

    /**
     * Read from an attribute named onRoad; absent means false.
     */
    @Attribute(required = false)
    private boolean onRoad;

    /**
     * Indica si el modo tutorial onroad debe aparecer al entrar
     */
    @Attribute(required = false)
    private boolean onRoadTutorial;

    @Element(name = "OPER", required = false)
    private String operation;

    @Element(name = "PANEL", required = false)
    public String panel;

    /**
     * Indica la lista de servicios instalados (puede estar vacío)
     */
    @Element(name = "SERVICES", required = false)
    private ServiceListDTO services;

    @Element(name = "SIM", required = false)
    private String sim;

    @Element(name = "STATUS", required = false)
    private StateDTO status;

    @Element(name = "TIMEBOX", required = false)
    private String timeBox;

    /**
     * Only NUMINST is required; every other value falls back to null, 0 or false.
     */
    public InstallationDTO() {
        // Default
    }

    public String getNumber() {
        return number;
    }

}
