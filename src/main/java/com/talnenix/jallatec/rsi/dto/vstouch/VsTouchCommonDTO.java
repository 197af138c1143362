/*
 * Each instance, subclasses included, starts with the fixed, unannotated appCode value below.
 */
package com.talnenix.jallatec.rsi.dto.vstouch;

import com.talnenix.jallatec.rsi.dto.DTO;

public class VsTouchCommonDTO extends DTO {

	private String appCode = "TOC_21";
}
