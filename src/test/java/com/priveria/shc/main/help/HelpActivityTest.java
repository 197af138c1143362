/*
 * Opens HelpActivity after standin.StandIns.start and clicks model rows while watching the
 * download manager's shadow. The first row's manual address is looked up in the background and
 * queued as one download. After a completion broadcast, a row for a model with no manual shows the
 * server-failure toast and queues nothing.
 */
package com.priveria.shc.main.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.login.SignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.PlatformCamera;

/**
 * The help screen: a model's row asks ManualProduct.stw (its stand-in, manuals of stubs/data) where
 * that model's manual is and hands the file to the download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/** Closes the screens, ends a login they started (the app keeps the last account) and puts the cameras back. */
	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	@Test
	public void aModelsRowDownloadsTheManualTheServiceNames() throws Exception {
		standin.StandIns.start();
		HelpActivity help = PlatformCamera.open(HelpActivity.class, new Intent());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) help.getSystemService(Context.DOWNLOAD_SERVICE));

		help.findViewById(R.id.help_snh_1010).performClick();
		// The lookup runs in the background; the request count reaching one shows that it has
		// answered.
		SignIn.waitFor(() -> downloads.getRequestCount() == 1);
		assertEquals("https://www-eu01.camservice.example/web/manual/SNH-1010N_en.pdf", shadowOf(downloads.getRequest(0)).getUri().toString());

		// once that download is done, a model the service has no manual for: the server failure message
		help.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(help.getPackageName()));
		ShadowLooper.idleMainLooper();
		help.findViewById(R.id.help_sec_6410).performClick();
		SignIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(help.getString(R.string.Connect_Fail_Server), ShadowToast.getTextOfLatestToast());
		// Still one request: the failed lookup queued nothing.
		assertEquals(1, downloads.getRequestCount());
	}
}
