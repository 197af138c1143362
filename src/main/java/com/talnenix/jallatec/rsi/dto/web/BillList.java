/*
 * Maps a required total attribute, kept as a string, and an optional inline run of BILL entries.
 */
package com.talnenix.jallatec.rsi.dto.web;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class BillList implements Serializable {

	@Attribute
	private String total;
	@ElementList(inline = true, required = false)
	private List<Bill> list;
}
