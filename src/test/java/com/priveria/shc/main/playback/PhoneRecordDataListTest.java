package com.priveria.shc.main.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.live.MediaLiveTest;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.CameraUtils;
import unnamed.PlatformCamera;

/**
 * PhoneRecordDataListActivity: the recordings kept on the phone, as the user settings' file list opens it; a folder
 * the media library cannot read is removed, a recording made in the live view is listed and exported.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRecordDataListTest {

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	static PhoneRecordDataListActivity list() {
		return PlatformCamera.open(PhoneRecordDataListActivity.class, new Intent().putExtra("fromType", 1));
	}

	@Test
	public void aLiveRecordingIsListedAndExportedAndAnUnreadableOneIsDropped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a recording folder (named by its start time) whose stream the media library cannot read
		File unreadable = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1765000000000");
		assertTrue(unreadable.mkdirs());
		assertTrue(new File(unreadable, "raw_media.strm").createNewFile());
		PhoneRecordDataListActivity screen = list();
		ListView list = (ListView) screen.findViewById(R.id.phoneRecordDataListView);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		assertFalse(unreadable.exists());

		// a recording made in the camera's live view
		MediaLive live = PlatformCamera.open(MediaLive.class, PlatformCamera.click(PlatformCamera.home(), R.id.xmlSMLiveBtn));
		MediaLiveTest.recordOnThePhone(live);
		screen = list();
		list = (ListView) screen.findViewById(R.id.phoneRecordDataListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(PlatformCamera.SERIAL, ((unnamed.FrameInfo) list.getAdapter().getItem(0)).streamInfo.getSerial());

		// export: the recording goes to the phone's gallery folder
		File gallery = new File(CameraUtils.getExternalStorageRoot(), "MyCam");
		int before = gallery.exists() ? gallery.list().length : 0;
		list.getAdapter().getView(0, null, list).findViewById(R.id.sendGalleryButton).performClick();
		String saved = screen.getString(R.string.success_to_save);
		PlatformCamera.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, gallery.list().length);
	}
}
