/*
 * Simple XML binding of a RESPONSE element. Unknown elements are ignored, and a missing USERXMPP
 * leaves userXmpp null.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.cam.UserXmppDTO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to INSTVAL: the XMPP account of the validated installation.
 */
@Root(name = "RESPONSE", strict = false)
public class InstallationResponse extends CamServiceResponse {

    @Element(name = "USERXMPP", required = false)
    public UserXmppDTO userXmpp;
}
