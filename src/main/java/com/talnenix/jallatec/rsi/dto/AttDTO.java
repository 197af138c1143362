package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Each SRVATT entry in an attribute list. The root name must stay SRVATT, because inline list
 * entries are matched by it. Only name is required; active and id stay 0 when absent.
 */
@Root(name = "SRVATT")
public class AttDTO extends DTO {

    /**
     * Si se desconoce su función en el sentido de que no alimentan ningún
     * elemento de la aplicación.
     */
    @Attribute(name = "active", required = false)
    private int active;

    /**
     * Si se desconoce su función en el sentido de que no alimentan ningún
     * elemento de la aplicación.
     */
    @Attribute(name = "id", required = false)
    private int id;

    /**
     * Es el id de la SRVATTLIST y se corresponde con el id del listado de
     * elementos de la pestaña Edit de un instrumento en la herramienta de
     * instalación, de forma que si es un id conocido, el texto que aparece
     * en {SRVATTELEMENT se muestra en la interfaz de usuario alimentando el
     * check box, combo, etc correspondiente.
     */
    @Attribute(name = "name")
    private String name;

    /**
     * {Valor seleccionado} que debe incluirse en el req en el preguntarInstalador
     * del servicio. Es el nombre al alias del elemento en la configuración del
     * servicio. En el caso de las listas de varios elementos (ver ejemplo y las
     * distintas SRVATTLIST del elemento en la tabla resumen de al pie del
     * documento) que se adjunta, se incluirían como Lista ordenada con un
     * separador “;” (punto y coma).
     */
    @Text(required = false)
    private String text;

    public AttDTO() {
        super();
    }

}
