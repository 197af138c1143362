package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class InstallationListDTO extends DTO {

    /**
     * Required inline list of INSTALATION entries. The three required totals are read as given,
     * not derived from the list.
     */
    @ElementList(inline = true)
    public List<InstallationDTO> list;

    /**
     * Cuenta las instalaciones con alarmas no atendidas
     */
    @Attribute(name = "totalalarm")
    private int totalAlarm;

    /**
     * Cuenta las instalaciones impagadas
     */
    @Attribute(name = "totaldue")
    private int totalDue;

    /**
     * La cantidad total de intalaciones
     */
    @Attribute(name = "totalinst")
    private int totalList;

    public InstallationListDTO() {
        super();
    }

}
