/*
 * Maps a SERVICE element describing one service. The attributes act, codoper, id, idservice,
 * multiplereq, totaldevice and visible are required, as is the DESC child, while every other part
 * may be absent. Nested parts are read into AttListDTO, CostDTO and DeviceDTO, and instances sort
 * by their numeric id.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import unnamed.RingSettings;

@Root(name = "SERVICE")
public class ServiceDTO extends DTO implements Comparable {

    @Attribute
    private int act;

    @Element(name = "SRVATTLIST", required = false)
    private AttListDTO attList;

    @Element(name = "ATTR", required = false)
    private RingSettings attributes;

    @Attribute(name = "codoper")
    private int codOper;

    @Attribute(name = "conf", required = false)
    private int conf;

    @Element(name = "COST", required = false)
    private CostDTO cost;

    @Element(name = "DESC")
    private String description;

    /**
     * DEVICE entries sit directly under SERVICE with no wrapper element, and the list stays null
     * when there are none.
     */
    @ElementList(entry = "DEVICE", inline = true, required = false)
    private List<DeviceDTO> devices;

    @Attribute
    private int id;

    @Attribute(name = "idservice")
    private String idService;

    @Attribute(name = "multiplereq")
    private int multipleRequests;

    @Attribute(name = "numDevicesMR", required = false)
    private int numDevicesMR;

    @Element(name = "LOC", required = false)
    private String phrase;

    @Attribute(name = "req", required = false)
    private String req;

    @Element(name = "SCPHONE", required = false)
    private String scphone;

    /**
     * This attribute is optional, and an absent value leaves it false.
     */
    @Attribute(name = "secretword", required = false)
    private boolean secretWord;

    @Attribute(name = "totaldevice")
    private int totalDevices;

    /**
     * TUTPOINT is an optional child element read as an int, and it stays 0 when absent.
     */
    @Element(name = "TUTPOINT", required = false)
    private int tutPoint;

    @Attribute
    private int visible;

    public ServiceDTO() {
        // Default
    }

    /**
     * Orders services by ascending id. For example, ids 3 and 7 give 3 - 7 = -4, so the service
     * with id 3 sorts first.
     */
    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException when o is not a ServiceDTO.
        ServiceDTO dto = (ServiceDTO) o;
        return id - dto.id;
    }
}
