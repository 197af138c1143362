/*
 * Declares nothing of its own and inherits all members from CommonDTO.
 */
package com.talnenix.jallatec.rsi.dto;

public class UnphModDTO extends CommonDTO {

}
