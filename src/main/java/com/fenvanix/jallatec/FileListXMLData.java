/*
 * Plain record of seven package-private string fields for one file entry.
 */
package com.fenvanix.jallatec;

public class FileListXMLData {
    String f_result;
    String f_start_time;
    String f_duration;
    String f_frames;
    String f_number;
    String f_filename;
    String f_resDesc;
}
