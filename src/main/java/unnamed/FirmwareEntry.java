/*
 * Plain data with no behaviour: five public text fields that callers set and read directly, with
 * the version split across major, minor and date.
 */
package unnamed;

/**
 * One camera model of the firmware list: its name, version (major.minor_date) and firmware file url.
 */
public class FirmwareEntry {

	public String name;
	public String major;
	public String minor;
	public String date;
	public String file;
}
