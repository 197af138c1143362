/*
 * Declares no fields, so it carries only the content text and error from DTO.
 */
package com.talnenix.jallatec.rsi.dto;

public class AtcDTO extends DTO {

}
