/*
 * Public fields describing one camera, filled by the caller before a cam-service request; no field
 * is checked or given a default here.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.DTO;

/**
 * Camera sent to the cam service when it is added, updated, polled or deleted.
 */
public class CameraInfo extends DTO {

	public String serial;
	public String installationId;
	public String modelName;
	public String manufacturer;
	public String brand;
	public String nickName;
	public String password;
	public String swVersion;
	public String jid;
	public String type;
	public String connType;
}
