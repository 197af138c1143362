/*
 * Holds one parsed notice; NoticeManager fills it from the server JSON and compares idx to skip
 * repeats.
 */
package unnamed;

import java.util.Locale;

public final class NoticeData {
	String title = null;
	String body = null;
	int idx = -1;
	boolean error = false;
	
	@Override
	public final String toString() {
		return String.format(Locale.getDefault(), "\"title\":\"%s\",\"body\":\"%s\",\"idx\":%d,\"error\":%b", 
				title, body, idx, error);
	}
}
