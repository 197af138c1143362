package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * Every part is optional, so a COST element with no text or attributes still parses, with strings
 * null and conf 0.
 */
public class CostDTO extends DTO {

    @Attribute(required = false)
    private int conf;

    /**
     * Contenido del (id= “Cost” de {COST} que aparece en la pantalla
     * solicitudServicio de servicios (Se corresponde con :costParcial)
     */
    @Text(required = false)
    private String text;

    /**
     * Contenido de la palabra final (descripción del impuesto y moneda del
     * coste) del id= “Cost” de {COST} que aparece en la pantalla
     * solicitudServicio de servicios (En el caso, de que el contenido se
     * presente en negrita el textEnd no se incluye en dicha negrita) (Se
     * corresponde con :IVA). IVA + Importe de la moneda Longitud de la cadena.
     */
    @Attribute(name = "textend", required = false)
    private String textEnd;

    /**
     * Contenido de la palabra inicial (descripción del tipo de coste) del {id=
     * “Cost” de {COST} que aparece en la pantalla solicitudServicio de
     * servicios (Se corresponde con :Coste Extra o Coste Anual) Valores
     * desconocidos.
     */
    @Attribute(name = "textini", required = false)
    private String textInit;

    /**
     * The valor attribute is kept as a string, so no number format is imposed on it.
     */
    @Attribute(name = "valor", required = false)
    private String value;

    public CostDTO() {
        super();
    }

}
