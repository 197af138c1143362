/*
 * Declares nothing of its own; it inherits appCode from VsTouchCommonDTO.
 */
package com.talnenix.jallatec.rsi.dto.vstouch;

public class DomoUserDTO extends VsTouchCommonDTO {

}
