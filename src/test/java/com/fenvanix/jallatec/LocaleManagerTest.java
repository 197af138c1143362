/*
 * Walks every country index below LocaleManager.MAX_COUNTRY_INDEX, stores it through UserSettings
 * and builds a fresh LocaleManager each time. It then checks the login parameters, language, flag
 * and server URL derived from that index. codes, languages and flags are parallel by index, so
 * index 5 must give IT, it and the Italy flag.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The country rules of the viewer's login request and flags (LocaleManager over the stored index). */
@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

	@Test
	public void eachCountrySendsItsCodeToTheSameLoginServer() {
		Application app = RuntimeEnvironment.getApplication();
		String[] codes = {"ES", "FR", "PT", "CL", "BR", "IT", "GB", "PE"};
		String[] languages = {"es", "fr", "pt", "es", "pt", "it", "en", "es"};
		int[] flags = {R.drawable.flag_spain, R.drawable.flag_france, R.drawable.flag_portugal, R.drawable.flag_chile,
				R.drawable.flag_brazil, R.drawable.flag_italy, R.drawable.flag_england, R.drawable.flag_pe};
		String server = null;
		// The three eight-entry arrays are indexed directly by country, so they must have
		// MAX_COUNTRY_INDEX entries.
		for (int country = 0; country < LocaleManager.MAX_COUNTRY_INDEX; country++) {
			new UserSettings(app).setCountry(country);
			LocaleManager locale = new LocaleManager(app);
			String parameters = locale.getExtraConnParameters();
			// The first 22 characters are the fixed request prefix, and the segment after the last
			// '&' carries the code, for example "&Country=GB" for index 6. The code is passed as
			// the failure message.
			assertEquals(codes[country], "&request=VIDLOG&ID=CMR", parameters.substring(0, 22));
			assertEquals(codes[country], "&Country=" + codes[country], parameters.substring(parameters.lastIndexOf('&')));
			assertEquals(languages[country], locale.getSelectedLanguageIso());
			assertEquals(flags[country], locale.getCountryImageID());
			// The first URL seen becomes the reference every later index must match, so all
			// countries share one server.
			if (server == null) {
				server = locale.getConnectServerURL();
			}
			assertEquals(server, locale.getConnectServerURL());
		}
		// an index outside the list: no parameters, no flag
		new UserSettings(app).setCountry(LocaleManager.MAX_COUNTRY_INDEX);
		assertEquals("", new LocaleManager(app).getExtraConnParameters());
		assertEquals(0, new LocaleManager(app).getCountryImageID());
	}
}
