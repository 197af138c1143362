package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Only USER is required. COERCION and SD stay null when absent, even though each must be passed on
 * when present, as their comments say.
 */
@Root(name = "INSTWORDS")
public class InstWordsDTO extends DTO {

    /**
     * Si está incluido la Palabra de coacción es obligatoria y su valor debe
     * incluirse en los req, en caso contrario puede omitirse.
     */
    @Element(name = "COERCION", required = false)
    private String coercionWord;

    /**
     * Si está incluido es obligatorio y su valor debe incluirse en la descripción
     * del servicio a instalar añadiéndolo en la descripción.
     */
    @Element(name = "SD", required = false)
    private String sdWord;

    /**
     * Si está incluido es obligatorio y su valor debe incluirse en los req en la
     * sección del servicio correspondiente cada vez que se desea realizar una
     * activación, desactivación o verificación del correspondiente instrumento.
     */
    @Element(name = "USER")
    private String userWord;

    public InstWordsDTO() {
        super();
    }
}
