/*
 * Holds public fields shared by the DTOs that extend it, none of which carry XML annotations.
 */
package com.talnenix.jallatec.rsi.dto;

public class CommonDTO extends DTO {

    public String label;

    public int count;

    public boolean active;

    public boolean enabled;

    public DeviceListDTO deviceList;
}
