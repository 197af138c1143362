package com.talnenix.jallatec.rsi.dto;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Both totals are required while the list is optional, so totals can arrive without any entries.
 */
public class RegListDTO extends DTO {
	/**
	 * Coste real de todas las alarmas filtradas
	 */
	@Attribute(name = "costtotal")
	private String costTotal;
	@ElementList(inline = true, required = false)
	private List<RegDTO> list;
	/**
	 * Cuenta el monto total de alarmas para el filtro actual
	 */
	@Attribute(name = "totalreg")
	private int totalReg;

	public RegListDTO() {
		super();
	}

}
