/*
 * Carries a user's account, contact and locale data with their camera installations and cameras,
 * as public fields that have no Simple XML annotations.
 */
package com.talnenix.jallatec.rsi.dto;

import com.talnenix.jallatec.rsi.dto.cam.CamerasListDTO;
import com.talnenix.jallatec.rsi.dto.cam.InstallationsListCamDTO;

public class UserDTO extends DTO {

	public String userName;
	public String password;
	public String surname;
	public String email;
	public InstallationsListCamDTO installations;
	public String language;
	public boolean main;
	public String phone;
	public String alias;
	public String country;
	public CamerasListDTO cameras;
}
