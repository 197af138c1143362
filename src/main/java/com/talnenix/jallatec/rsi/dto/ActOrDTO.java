/*
 * Declares no members of its own and relies wholly on DTO's content and error.
 */
package com.talnenix.jallatec.rsi.dto;

public class ActOrDTO extends DTO {

}
