/*
 * Declares no members, so it carries DTO's content and error only.
 */
package com.talnenix.jallatec.rsi.dto;

public class PushUpdDTO extends DTO {

}
