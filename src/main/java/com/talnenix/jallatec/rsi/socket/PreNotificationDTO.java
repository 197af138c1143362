/*
 * Empty DTO subtype that adds no fields or behavior of its own.
 */
package com.talnenix.jallatec.rsi.socket;

import com.talnenix.jallatec.rsi.dto.DTO;

public class PreNotificationDTO extends DTO{
}
