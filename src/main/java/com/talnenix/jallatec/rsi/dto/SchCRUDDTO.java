/*
 * Adds nothing to CommonDTO and uses its public label, count, flags and device list.
 */
package com.talnenix.jallatec.rsi.dto;

public class SchCRUDDTO extends CommonDTO {

}
