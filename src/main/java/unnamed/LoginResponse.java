/*
 * Simple XML binding of the login RESPONSE. Both elements are optional, so a missing HASH or
 * INSTALLATIONS leaves that field null, and other elements are ignored.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.cam.InstallationsListCamDTO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to CAMLOG: the user hash and the user's installations.
 */
@Root(name = "RESPONSE", strict = false)
public class LoginResponse extends CamServiceResponse {

    @Element(name = "HASH", required = false)
    public String hash;

    @Element(name = "INSTALLATIONS", required = false)
    public InstallationsListCamDTO installations;
}
