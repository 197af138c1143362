/*
 * Maps a MYCONTRACT element to the holder's company, tax id, names, phones, fax, email, postal
 * address, installation number and alias, plus two optional nested parts. One is a COORDENADAS
 * block read into Coordinates, and the other is a SERVICES_LIST block whose entries are kept as
 * plain Objects in Services.
 */
package com.talnenix.jallatec.rsi.dto.web;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MYCONTRACT")
public class ContractDTO extends DTO {

    @Element(name = "EMPRESA", required = false)
    private String company;
    @Element(name = "NIFCIF", required = false)
    private String nif;
    @Element(name = "NOMBRE", required = false)
    private String name;
    @Element(name = "APELLIDOS", required = false)
    private String surNames;
    @Element(name = "PHONENUMBER", required = false)
    private String phoneNumber;
    @Element(name = "MOBILEPHONE", required = false)
    private String mobilePhone;
    @Element(name = "FAX", required = false)
    private String fax;
    @Element(name = "EMAIL", required = false)
    private String email;
    @Element(name = "ADDRESS", required = false)
    private String address;
    @Element(name = "CP", required = false)
    private String postalCode;
    @Element(name = "LOCALIDAD", required = false)
    private String city;
    @Element(name = "PROVINCIA", required = false)
    private String province;
    /**
     * The only required element, so a MYCONTRACT without INSTALLATION_NUMBER fails to deserialize.
     */
    @Element(name = "INSTALLATION_NUMBER")
    private String numInst;
    @Element(name = "ALIASINST", required = false)
    private String alias;
    /**
     * Latitude and longitude stay strings, and no numeric check is made on them.
     */
    @Element(name = "COORDENADAS", required = false)
    private Coordinates coordinates;
    @Element(name = "SERVICES_LIST", required = false)
    private Services services;


    @Root(name = "COORDENADAS")
    public static final class Coordinates {

        @Element(name = "LATITUDE", required = false)
        private String latitude;
        @Element(name = "LONGITUDE", required = false)
        private String longitude;

    }

    /**
     * Has no Root annotation, so its element name comes only from the SERVICES_LIST annotation on
     * the field above.
     */
    public static final class Services {

        /**
         * Entries are typed only as Object, so nothing here fixes the shape of a service.
         */
        @ElementList(inline = true, required = false)
        private List<Object> list;

    }
}
