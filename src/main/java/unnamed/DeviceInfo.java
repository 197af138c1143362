/*
 * Carries the client's country and language, which are checked at construction. It also holds a
 * service url override and a local-transport flag, which callers set afterwards as public fields.
 */
package unnamed;

import com.talnenix.jallatec.rsi.exception.InvalidParamException;

import java.io.Serializable;

/**
 * Client descriptor sent with every cam-service call; it is also the configuration a RemoteSession is
 * opened with (country, language, an optional service url and the local transport switch).
 */
public class DeviceInfo implements Serializable {

	public String country;
	public String lang;
	public String serviceUrlOverride;
	public boolean useLocal;

	/**
	 * Built by AppSettings.createDeviceInfo. Country and language select the service's answers, so
	 * neither may be empty.
	 * @throws InvalidParamException when country or lang is empty
	 */
	public DeviceInfo(String deviceType, String deviceCode, String deviceVersion, String os, String appVersion,
			String screenSize, String lang, String testMode, String country) throws InvalidParamException {
		// trim() makes whitespace-only values count as empty; of all the parameters, only country
		// and lang are stored.
		if (country == null || country.trim().equals("") || lang == null || lang.trim().equals("")) {
			throw new InvalidParamException("Country and language are required");
		}
		// serviceUrlOverride stays null and useLocal stays false until a caller sets them.
		this.country = country;
		this.lang = lang;
	}
}
