/*
 * Adds a camera serial number and firmware string, without Simple XML annotations, to CommonDTO.
 */
package com.talnenix.jallatec.rsi.dto.cam;

import com.talnenix.jallatec.rsi.dto.CommonDTO;

public class CamCommonDTO extends CommonDTO {

	public String serialNumber;
	public String firmware;

}
