/*
 * Maps three required attributes: numcuenta into accountNum, plus email and titular.
 */
package com.talnenix.jallatec.rsi.dto.web;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class BillData implements Serializable {

	@Attribute(name = "numcuenta")
	private String accountNum;
	@Attribute
	private String email;
	@Attribute
	private String titular;

}
