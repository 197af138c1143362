/*
 * Maps a BILL element from three required attributes: the bill number, a description and a URL.
 */
package com.talnenix.jallatec.rsi.dto.web;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "BILL")
public class Bill implements Serializable {

	@Attribute
	private String numBill;
	@Attribute
	private String desc;
	@Attribute
	private String url;
}
