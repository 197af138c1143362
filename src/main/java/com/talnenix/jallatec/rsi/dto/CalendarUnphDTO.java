/*
 * An empty CommonDTO subclass, sharing its public fields and DTO's error state.
 */
package com.talnenix.jallatec.rsi.dto;

public class CalendarUnphDTO extends CommonDTO {

}
