package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * KEY entries need every attribute except lostkey and status, so a missing one fails parsing of
 * the whole key list.
 */
@Root(name = "KEY")
public class KeyDTO extends DTO {

    /**
     * Indica si el dispositivo no se ha utilizado durante mucho tiempo, y por
     * tanto debe ser activado de nuevo.
     */
    @Attribute
    private int activate;

    /**
     * Alias
     */
    @Attribute
    private String alias;

    /**
     * Indica el tipo de armado (los disponibles dentro de una
     * keyring) asignado al dispositivo que puede ser: TOTAL (1) y Parcial (2)
     */
    @Attribute
    private int armtype;

    /**
     * Color de la keyring como número
     */
    @Attribute
    private int color;

    @Attribute
    private int controlled;

    /**
     * coste de la keyring en la instalación
     */
    @Attribute
    private String cost;

    /**
     * Identificador del dispositivo
     */
    @Attribute
    private String ident;

    /**
     * Indica el tipo de dispositivo que es (Keyring (1))
     */
    @Attribute
    private int keytype;

    @Attribute
    private int lix;

    /**
     * Indica si la keyring es una perdida con baja
     */
    @Attribute(name = "lostkey", required = false)
    private int lostKey;

    /**
     * Número de serie
     */
    @Attribute
    private String serialnumber;

    /**
     * Estado del elemento
     */
    @Attribute(required = false)
    private String status;

    /**
     * Numeric codes such as armtype, keytype, color and workorder are read as int, so non-numeric
     * values are rejected.
     */
    @Attribute
    private int workorder;

    public KeyDTO() {
        super();
    }

}
