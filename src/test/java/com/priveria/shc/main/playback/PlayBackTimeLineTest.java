package com.priveria.shc.main.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.setup.CameraSetup;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.TestCamera;

/** PlayBackTimeLineActivity: the day's recorded spans, stepping between them, and playing one. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTimeLineTest {

	static final String JID = PlayBackCalendarTest.JID;

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	/** The timeline as the calendar opens it: 10 Dec 2026 (month 0-based), motion events, total count. */
	static Intent fromCalendar(int total) {
		return PlayBackCalendarTest.camera().putExtra("extrasEventStatus", 1).putExtra("extrasEventTotalDataCount", total)
				.putExtra("extrasDate", "2026.11.10");
	}

	/** One page of the camera's record search: count at 16, then 69-byte records from 20 (start and end y m d h mi s). */
	static byte[] page(int[]... spans) {
		byte[] data = new byte[20 + 69 * spans.length];
		data[16] = (byte) spans.length;
		for (int r = 0; r < spans.length; r++) {
			int[] s = spans[r];
			int[] fields = { 2026, 11, 10, s[0], s[1], s[2], 2026, 11, 10, s[3], s[4], s[5] };
			for (int f = 0; f < fields.length; f++) {
				int at = 20 + r * 69 + f * 4;
				data[at] = (byte) fields[f];
				data[at + 1] = (byte) (fields[f] >> 8);
			}
		}
		return data;
	}

	@Test
	public void spansAreSortedSteppedAndPlayed() throws Exception {
		TestCamera.online(JID, "SNH-P6410BN", "Garden");
		Robolectric.buildActivity(CameraSetup.class, PlayBackCalendarTest.camera()).setup();
		PlayBackTimeLineActivity screen = Robolectric.buildActivity(PlayBackTimeLineActivity.class, fromCalendar(900)).setup().get();
		assertEquals("10.12.2026", ((TextView) screen.findViewById(R.id.currentDateTextView)).getText().toString());

		// 900 records do not fit one page of 800: nothing is shown until page 2 has come too
		assertArrayEquals(new int[] { 59, 7 }, TestCamera.lastPacket());
		TestCamera.reply(JID, 59, 0, page(new int[] { 8, 30, 0, 8, 31, 10 }, new int[] { 20, 0, 0, 20, 10, 0 }));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(0, PlayBackTimeLineActivity.mTimeList.size());
		TestCamera.reply(JID, 59, 0, page(new int[] { 1, 0, 0, 1, 5, 0 }));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		// the arrow starts at the earliest span; next/previous step through them in time order
		TextView time = (TextView) screen.findViewById(R.id.eventTimeTextView);
		assertEquals(3, PlayBackTimeLineActivity.mTimeList.size());
		assertEquals("01:00:00", time.getText().toString());
		screen.findViewById(R.id.nextEventButton).performClick();
		assertEquals("08:30:00", time.getText().toString());
		screen.findViewById(R.id.nextEventButton).performClick();
		assertEquals("20:00:00", time.getText().toString());
		screen.findViewById(R.id.prevEventButton).performClick();
		assertEquals("08:30:00", time.getText().toString());

		// play: the key check, then PlayBackLive for the span under the arrow
		TestCamera.tokenValid(RuntimeEnvironment.getApplication());
		screen.findViewById(R.id.playImageButton).performClick();
		TestCamera.replyKeyAndInfo(JID, "abc", "SNH-P6410BN", "1.10_140101");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayBackLive.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("extrasPlayBackPlayPosition", -1));
		assertEquals("2026.12.10", play.getStringExtra("extrasDate"));
		assertEquals(true, play.getBooleanExtra("modePlayback", false));
		assertEquals(JID, play.getStringExtra("JID"));
	}
}
