/*
 * Maps an ADDRESS element to seven optional string children read by Simple XML. A child missing
 * from the input leaves its field null rather than failing the parse.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ADDRESS")
public class AddressBillsDTO extends DTO {

    @Element(name = "CIUDAD", required = false)
    private String ciudad;

    @Element(name = "NOMBRE", required = false)
    private String nombre;

    @Element(name = "NUMERO", required = false)
    private String numero;

    @Element(name = "PROVINCIA", required = false)
    private String provincia;

    @Element(name = "RESTODIRECCION", required = false)
    private String restodireccion;

    @Element(name = "TIPOVIA", required = false)
    private String tipovia;

    @Element(name = "ZIP", required = false)
    private String zip;

    /**
     * This no-argument constructor lets the serializer create the object before it fills the
     * annotated fields.
     */
    public AddressBillsDTO() {
        super();
    }

}
