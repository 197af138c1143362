/*
 * Simple XML mapping of the add-camera answer. The three extra elements are optional and stay null
 * when absent, and any other unknown element is ignored.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.DeviceListDTO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to ADDCAM1/ADDCAM2 and CAMPS1/CAMPS2. STATUS "WAIT" means the camera is not active yet.
 */
@Root(name = "RESPONSE", strict = false)
public class AddCamResponse extends CamServiceResponse {

    @Element(name = "DEVICELIST", required = false)
    public DeviceListDTO movDeviceList;

    @Element(name = "PROTOMSESSIONID", required = false)
    public String protomsessionid;

    @Element(name = "NUMIBSZONE", required = false)
    public String numIbsZone;
}
