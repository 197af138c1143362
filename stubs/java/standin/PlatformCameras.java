/*
 * Part of the stand-ins (stubs/): the platform's cameras (cameras.tsv) as the call engine's stand-in
 * (com.ixbelix.smartcam.CallEngine) reaches them by chat. Here they do not answer yet: the cameras'
 * own stand-in takes this place.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class PlatformCameras {

	private PlatformCameras() {
	}

	/** The chats that the camera sends back to fromJid for text (none). */
	public static List<String> chat(String cameraBareJid, String fromJid, String text) {
		return new ArrayList<String>();
	}
}
