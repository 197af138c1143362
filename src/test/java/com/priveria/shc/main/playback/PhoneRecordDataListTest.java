/*
 * Exercises the phone-recordings list for a camera that has no SD card. First, with only an
 * unreadable recording folder present, the list deletes the folder and shows as empty. Then a
 * recording made through the live view is listed, exported to the gallery folder and played.
 * list() reaches the screen through the camera home's playback button and checks the serial the
 * intent carries; it is package-visible for reuse. Recordings live under the path that
 * MediaStreamController.initDirectories sets, so that call must come before the folder is made.
 */
package com.priveria.shc.main.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.live.MediaLiveTest;
import com.priveria.shc.main.live.RendererView;
import com.priveria.shc.main.tab.CameraHome;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.CameraUtils;
import unnamed.FrameInfo;
import unnamed.MediaStreamController;
import unnamed.PlatformCamera;

/**
 * PhoneRecordDataListActivity: the recordings kept on the phone. For a camera without an SD card (the data's
 * SNH-C6112BN "Door") its home's playback opens them: a folder the media library cannot read is removed, a recording
 * made in the camera's live view is listed, exported and played.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRecordDataListTest {

	/**
	 * The camera's address; the part before the @ is the serial that list() expects in the intent.
	 */
	static final String DOOR = "zc6112a00000006@im.service.example";
	static final String DOOR_KEY = "7e21d05b";

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	/** The phone's recordings as the camera's home opens them (its playback row, after the key check). */
	static PhoneRecordDataListActivity list() throws Exception {
		// click returns the intent that the home's playback button started, after the camera's key
		// check.
		Intent recordings = PlatformCamera.click(PlatformCamera.home(DOOR, DOOR_KEY), R.id.playBackButton);
		assertEquals(PhoneRecordDataListActivity.class.getName(), recordings.getComponent().getClassName());
		assertEquals("zc6112a00000006", recordings.getStringExtra("serial"));
		return PlatformCamera.open(PhoneRecordDataListActivity.class, recordings);
	}

	@Test
	public void aLiveRecordingIsListedExportedAndPlayedAndAnUnreadableOneIsDropped() throws Exception {
		// The shadow reports external storage as mounted before any storage path is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a recording folder (named by its start time) whose stream the media library cannot read, where the app
		// keeps the phone's recordings (the files folder that its first recording screen of the run found)
		MediaStreamController.initDirectories(RuntimeEnvironment.getApplication());
		// The folder is named like a millisecond timestamp, as recording folders are, and holds a
		// stream file of zero bytes.
		File unreadable = new File(MediaStreamController.filesDirPath, "1765000000000");
		assertTrue(unreadable.mkdirs());
		assertTrue(new File(unreadable, "raw_media.strm").createNewFile());
		PhoneRecordDataListActivity screen = list();
		ListView list = (ListView) screen.findViewById(R.id.phoneRecordDataListView);
		// Opening the list both leaves it empty and deletes the unreadable folder.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		assertFalse(unreadable.exists());

		// a recording made in the camera's live view
		CameraHome home = PlatformCamera.home(DOOR, DOOR_KEY);
		MediaLiveTest.recordOnThePhone(PlatformCamera.open(MediaLive.class, PlatformCamera.click(home, R.id.xmlSMLiveBtn)), "Door");
		// The list is opened again so it scans the folder anew and finds the new recording.
		screen = list();
		list = (ListView) screen.findViewById(R.id.phoneRecordDataListView);
		assertEquals(1, list.getAdapter().getCount());
		FrameInfo recording = (FrameInfo) list.getAdapter().getItem(0);
		assertEquals("zc6112a00000006", recording.streamInfo.getSerial());
		assertTrue(recording.streamInfo.getDuration() > 5);

		// export: the recording goes to the phone's gallery folder
		File gallery = new File(CameraUtils.getExternalStorageRoot(), "MyCam");
		// Counting the files already there keeps the check valid when earlier runs left files; an
		// absent folder counts as 0.
		int before = gallery.exists() ? gallery.list().length : 0;
		// The row is inflated fresh from the adapter so its export button can be clicked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.sendGalleryButton).performClick();
		String saved = screen.getString(R.string.success_to_save);
		// The export finishes off the main thread; the success toast marks its end.
		PlatformCamera.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, gallery.list().length);

		// play: the camera's key check, then the recording's pictures show
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent play = PlatformCamera.next(screen);
		assertEquals(PhoneRecordPlayBack.class.getName(), play.getComponent().getClassName());
		PhoneRecordPlayBack player = PlatformCamera.open(PhoneRecordPlayBack.class, play);
		RendererView view = (RendererView) player.findViewById(R.id.MediaView_Frame);
		// The view only renders once it has a surface, so readiness is awaited after giving it
		// one.
		PlatformCamera.surface(view);
		PlatformCamera.waitFor(view::isReady);

		// a tap on the picture shows the title and the controls
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, player.findViewById(R.id.titleLayout).getVisibility());
	}
}
