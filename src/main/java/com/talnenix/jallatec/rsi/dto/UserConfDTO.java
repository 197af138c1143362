/*
 * Declares no members of its own and inherits everything from DTO.
 */
package com.talnenix.jallatec.rsi.dto;

public class UserConfDTO extends DTO {
}
