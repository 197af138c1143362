/*
 * Maps a DATA element to three required children: email, numcuenta and titular. If any of them is
 * absent, deserialization fails.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "DATA")
public class EmailBillsDTO extends DTO {

    @Element(name = "email")
    private String email;

    @Element(name = "numcuenta")
    private String numCuenta;

    @Element(name = "titular")
    private String titular;

    public EmailBillsDTO() {
        super();
    }

}
