/*
 * Holds what the screens read for one installation. Each constructor fills only the fields its DTO
 * supplies, so name stays null for one built from InstallationCamsDTO and type stays null for one
 * built from InstallationDTO.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.InstallationDTO;
import com.talnenix.jallatec.rsi.dto.cam.InstallationCamsDTO;

/**
 * One installation of the logged-in user. installationId is the installation number sent to the
 * camera services; type names its provider ("Fenvanix" for the cameras this app shows itself).
 */
public class Installation {
	public String installationId;
	public String type;
	public String name;

	public Installation() {
	}

	public Installation(InstallationDTO dto) {
		this.installationId = dto.getNumber();
		this.name = dto.alias;
	}

	public Installation(InstallationCamsDTO dto) {
		this.installationId = dto.number;
		this.type = dto.type;
	}
}
