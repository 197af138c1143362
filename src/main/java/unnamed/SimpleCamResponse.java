package unnamed;

import org.simpleframework.xml.Root;

/**
 * Answer to DELCAM, UPDCAM and CHECKCAM: only the common result.
 */
@Root(name = "RESPONSE", strict = false)
public class SimpleCamResponse extends CamServiceResponse {
}
