/*
 * Declares no members of its own and inherits everything from DTO.
 */
package com.talnenix.jallatec.rsi.dto.vstouch;

import com.talnenix.jallatec.rsi.dto.DTO;

public class SalesForceCodesFileDTO extends DTO {
}
