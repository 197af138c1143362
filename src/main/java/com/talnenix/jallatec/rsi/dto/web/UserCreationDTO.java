/*
 * Each instance starts with the fixed, unannotated clientCode value below.
 */
package com.talnenix.jallatec.rsi.dto.web;

import com.talnenix.jallatec.rsi.dto.DTO;

public class UserCreationDTO extends DTO {

	private String clientCode = "WEB_10";

}
