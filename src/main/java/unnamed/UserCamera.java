/*
 * Keeps only the service's camera description as name; the CameraDTO itself is not kept.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.cam.CameraDTO;

/**
 * A camera of the logged-in user, named by the service's description (the descrip attribute of
 * CAMARA).
 */
public class UserCamera {
	public String name;

	public UserCamera(CameraDTO camera) {
		this.name = camera.descrip;
	}
}
