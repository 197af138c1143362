package com.priveria.shc.main.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.setup.CameraSetup;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.TestCamera;

/** PlayBackCalendarActivity: days with SD recordings, the event types of a day, and the way to the timeline. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackCalendarTest {

	static final String JID = "cam1@host";

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	static Intent camera() {
		return new Intent().putExtra("JID", JID).putExtra("privateKey", "abc");
	}

	/** Grid position of a day of the shown month. */
	static int position(GridView grid, int day) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			PlayBackCalendarActivity.DayInfo info = (PlayBackCalendarActivity.DayInfo) grid.getAdapter().getItem(i);
			if (info.isCurrentMonth && info.day == day) {
				return i;
			}
		}
		return -1;
	}

	static void typeCount(int count) {
		byte[] payload = new byte[20];
		payload[16] = (byte) count;
		TestCamera.reply(JID, 47, 0, payload);
	}

	@Test
	public void aDayWithRecordsOffersItsEventTypesAndOpensTheTimeline() throws Exception {
		TestCamera.online(JID, "SNH-P6410BN", "Garden");
		Robolectric.buildActivity(CameraSetup.class, camera()).setup();
		PlayBackCalendarActivity screen = Robolectric.buildActivity(PlayBackCalendarActivity.class, camera()).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.calendarGridView);
		// the camera's month flags: one byte per day, 1 = recorded (here the 10th)
		byte[] flags = new byte[31];
		flags[9] = 1;
		TestCamera.reply(JID, 152, 0, flags);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		int empty = position(grid, 11);
		grid.performItemClick(grid.getAdapter().getView(empty, null, grid), empty, empty);
		assertEquals("No recordings here.", ShadowToast.getTextOfLatestToast());
		Button type = (Button) screen.findViewById(R.id.typeButton);
		assertFalse(type.isEnabled());

		int recorded = position(grid, 10);
		grid.performItemClick(grid.getAdapter().getView(recorded, null, grid), recorded, recorded);
		// counts per type, asked one after the other: continuous, motion, audio, manual
		typeCount(2);
		typeCount(0);
		typeCount(5);
		typeCount(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(type.isEnabled());
		assertEquals("Continuous recording", type.getText().toString());

		type.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView types = (ListView) dialog.findViewById(R.id.voicePlayListView);
		assertEquals(2, types.getAdapter().getCount());
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayBackTimeLineActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("extrasEventStatus", -1));
		assertEquals(5, next.getIntExtra("extrasEventTotalDataCount", -1));
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "." + today.get(Calendar.MONTH) + ".10", next.getStringExtra("extrasDate"));
		assertEquals(JID, next.getStringExtra("JID"));
	}
}
