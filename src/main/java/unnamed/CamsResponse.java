/*
 * Maps the CAMS XML answer. strict false makes unknown elements ignored, and either child that is
 * left out stays null.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.cam.CamerasListDTO;
import com.talnenix.jallatec.rsi.dto.cam.UserXmppDTO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to CAMS: the XMPP account of the installation and its cameras.
 */
@Root(name = "RESPONSE", strict = false)
public class CamsResponse extends CamServiceResponse {

    @Element(name = "USERXMPP", required = false)
    public UserXmppDTO userXmpp;

    @Element(name = "CAMERAS", required = false)
    public CamerasListDTO cameras;
}
