/*
 * Adds only an explicit constructor to DTO's content and error.
 */
package com.talnenix.jallatec.rsi.dto;

public class PreNotificationDTO extends DTO {
	public PreNotificationDTO() {
		super();
	}

}
