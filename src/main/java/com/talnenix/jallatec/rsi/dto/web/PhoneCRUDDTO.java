package com.talnenix.jallatec.rsi.dto.web;

import com.talnenix.jallatec.rsi.dto.DTO;

/**
 * Declares no fields; carries only what DTO defines.
 */
public class PhoneCRUDDTO extends DTO {
}
