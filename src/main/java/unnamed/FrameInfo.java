/*
 * Plain holder for a session id, server URL, stream info and timestamp.
 */
package unnamed;

import com.priveria.shc.mediastream.StreamInfo;

public final class FrameInfo {

	public String sessionId;
	public String serverUrl;
	public StreamInfo streamInfo;
	public long timestamp;
	
}
