package com.priveria.shc.main.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.setup.CameraSetup;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.TestCamera;

/** PhoneRecordDataListActivity: recordings kept on the phone; a folder the media library cannot read is removed. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRecordDataListTest {

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	@Test
	public void unreadableRecordingIsDroppedAndTheEmptyTextShows() throws Exception {
		String jid = PlayBackCalendarTest.JID;
		TestCamera.online(jid, "SNH-P6410BN", "Garden");
		Robolectric.buildActivity(CameraSetup.class, PlayBackCalendarTest.camera()).setup();
		// a recording folder (named by its start time) whose stream info the media library does not give
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1765000000000");
		assertTrue(folder.mkdirs());
		assertTrue(new File(folder, "raw_media.strm").createNewFile());

		Intent intent = PlayBackCalendarTest.camera().putExtra("fromType", 0).putExtra("serial", "cam1");
		PhoneRecordDataListActivity screen = Robolectric.buildActivity(PhoneRecordDataListActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.phoneRecordDataListView);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		assertFalse(folder.exists());
	}
}
