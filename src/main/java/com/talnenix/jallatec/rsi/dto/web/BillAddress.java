/*
 * Maps an ADDRESS element to name, street type, number, rest of address, city, postal code and
 * province strings.
 */
package com.talnenix.jallatec.rsi.dto.web;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ADDRESS")
public class BillAddress implements Serializable {

	@Element(name = "NOMBRE", required = false)
	private String nombre;
	/**
	 * TIPOVIA is the one required element, so an ADDRESS lacking it fails to deserialize while the
	 * others may be absent.
	 */
	@Element(name = "TIPOVIA")
	private String tipovia;
	@Element(name = "NUMERO", required = false)
	private String numero;
	@Element(name = "RESTODIRECCION", required = false)
	private String restodireccion;
	@Element(name = "CIUDAD", required = false)
	private String ciudad;
	@Element(name = "ZIP", required = false)
	private String zip;
	@Element(name = "PROVINCIA", required = false)
	private String provincia;
}
