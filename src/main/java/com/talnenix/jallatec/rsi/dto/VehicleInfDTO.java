/*
 * Maps a VEHICLEINFO element to four vehicle strings, only one of them mandatory.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "VEHICLEINFO")
public class VehicleInfDTO extends DTO {

	@Element(name = "BASTIDOR", required = false)
	private String bastidor;
	/**
	 * The only required element, so a VEHICLEINFO without MARCA fails to deserialize.
	 */
	@Element(name = "MARCA")
	private String marca;
	@Element(name = "MATRICULA", required = false)
	private String matricula;
	@Element(name = "MODELO", required = false)
	private String modelo;

}
