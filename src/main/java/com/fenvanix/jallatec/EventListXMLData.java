/*
 * Plain record of seven package-private string fields for one event entry.
 */
package com.fenvanix.jallatec;

public class EventListXMLData {
    String e_result;
    String e_start_time;
    String e_start_frame;
    String e_event_type;
    String e_number;
    String e_filename;
    String e_resDesc;
}
