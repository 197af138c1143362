/*
 * Keeps its notifications in a list that starts empty rather than null. The field has no XML
 * annotation.
 */
package com.talnenix.jallatec.rsi.dto;

import java.util.ArrayList;
import java.util.List;

public class PreNotificationListDTO extends DTO {

    private List<PreNotificationDTO> notifications = new ArrayList<>();

    public PreNotificationListDTO() {
        super();
    }

}
