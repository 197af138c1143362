/*
 * Adds nothing to DTO, so it holds only the inherited content and error.
 */
package com.talnenix.jallatec.rsi.dto;

public class ActDTO extends DTO {

}
