/*
 * Maps a CAMARA element whose connection, description and internal id come from attributes, while
 * network address, ports, credentials, MAC address, holder and numinst come from child elements.
 * Every mapping is optional, so a sparse CAMARA still deserializes.
 */
package com.talnenix.jallatec.rsi.dto.cam;

import com.talnenix.jallatec.rsi.dto.DTO;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CAMARA")
public class CameraDTO extends DTO {
	@Attribute(name = "connection", required = false)
	public String connection;
	@Attribute(name = "descrip", required = false)
	public String descrip;
	@Attribute(name = "IdInterno", required = false)
	public String idInterno;
	@Element(name = "IP", required = false)
	public String ip;
	/**
	 * The three port fields are int, so a missing element leaves 0 rather than null.
	 */
	@Element(name = "HttpPort", required = false)
	public int httpPort;
	@Element(name = "RtspPort", required = false)
	public int rtspPort;
	@Element(name = "MovPort", required = false)
	public int movPort;
	@Element(name = "User", required = false)
	public String user;
	/**
	 * The capitalised field names don't affect mapping, since each annotation's name sets the XML
	 * name.
	 */
	@Element(name = "Password", required = false)
	public String Password;
	@Element(name = "MacAddr", required = false)
	public String MacAddr;
	@Element(name = "Titular", required = false)
	public String Titular;
	@Element(name = "NUMINST", required = false)
	public String numinst;
}
