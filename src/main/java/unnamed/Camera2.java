package unnamed;

import com.talnenix.jallatec.rsi.dto.cam.CameraDTO;

/**
 * A camera of the logged-in user, named by the service's description (the descrip attribute of
 * CAMARA).
 */
public class Camera2 {
	public String name;

	public Camera2(CameraDTO camera) {
		this.name = camera.descrip;
	}
}
