/*
 * Starts StandIns, calls XmppService.saveDeviceList and polls for the firmware file, then checks
 * its JSON entries and FirmwareManager's version for each model. The @After step empties both the
 * in-memory list and the file.
 */
package com.priveria.shc.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.constant.SHCConstant;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.FirmwareManager;

/**
 * The firmware list that the platform fetches after a login (XmppService.saveDeviceList, from
 * download.do's stand-in, firmware of stubs/data): kept on the phone, and each model's latest version.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareListTest {

	/** As at a fresh start: no list (a later test's camera would be offered the newer firmware). */
	@After
	public void forgetTheList() {
		// Both are cleared, the singleton's entries and the saved file, since either one would
		// leave the list looking already fetched.
		FirmwareManager.getInstance().entries.clear();
		new File(SHCConstant.firmwareDataFile).delete();
	}

	@Test
	public void theListIsFetchedKeptOnThePhoneAndGivesEachModelsVersion() throws Exception {
		standin.StandIns.start();
		File saved = new File(SHCConstant.firmwareDataFile);
		// Deleted first, so the existence check below can only pass on a file written by this
		// call.
		saved.delete();

		XmppService.saveDeviceList();
		// Polls up to 100 times, idling the looper and sleeping 50 ms on each pass (about 5
		// seconds in all), and stops as soon as the file exists.
		for (int i = 0; i < 100 && !saved.exists(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue("no list within 5 s", saved.exists());

		// The file holds a UTF-8 JSON array of two entries; the first names the model and its
		// firmware file URL.
		JSONArray list = new JSONArray(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		assertEquals(2, list.length());
		assertEquals("SNH-P6410BN", list.getJSONObject(0).getString("name"));
		assertEquals("https://firmware.example/web/firmware/SNH-P6410BN_1.12_150310.bin", list.getJSONObject(0).getString("file"));
		assertEquals("1.12_150310", FirmwareManager.getInstance().getVersionFor("SNH-P6410BN"));
		// A model missing from the list gets "-" rather than null.
		assertEquals("-", FirmwareManager.getInstance().getVersionFor("SNH-E6440BN"));
	}
}
