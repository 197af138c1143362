/*
 * Bundles the camera serial and firmware with device configuration, camera settings, owning user,
 * address, name, description and a code, all as public fields without Simple XML annotations.
 */
package com.talnenix.jallatec.rsi.dto.cam;

import com.talnenix.jallatec.rsi.dto.UserDTO;

import unnamed.DeviceInfo;
import unnamed.CameraInfo;

public class AddCamDTO extends CamCommonDTO {

	public DeviceInfo config;
	public UserDTO user;
	public String address;
	public String name;
	public String description;
	public CameraInfo settings;
	public String code;
}
