/*
 * DTO that holds a private list of PreNotificationDTO entries, initialized to an empty ArrayList.
 */
package com.talnenix.jallatec.rsi.socket;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.util.ArrayList;
import java.util.List;

public class PreNotificationListDTO extends DTO{

    private List<PreNotificationDTO> notifications = new ArrayList<PreNotificationDTO>();

}
