/*
 * Opens the timeline from the calendar, checks its date, steps the arrow between the day's two
 * motion spans and plays the one under it. open waits on the static mTimeList to fill with the
 * camera's answer, and play is reused by PlayBackLiveTest. Both rely on the list being cleared
 * after each test, which the @After method does.
 */
package com.priveria.shc.main.playback;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.jallatec.smartcam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PlatformCamera;

/** PlayBackTimeLineActivity: the day's recorded spans, stepping between them, and playing one. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTimeLineTest {

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
		// The list is static and would otherwise let the next test's open() pass before the camera
		// answers.
		PlayBackTimeLineActivity.mTimeList = null;
	}

	/** The timeline as the calendar opens it, once the camera has listed the spans. */
	static PlayBackTimeLineActivity open() throws Exception {
		Intent timeline = PlayBackCalendarTest.timeline();
		// the calendar has drawn its frame before the timeline starts, as on a device (a frame still due would lay out
		// the timeline before the camera's answer: its dial drawn on a size of 0 went unseen)
		PlatformCamera.settle();
		PlayBackTimeLineActivity screen = PlatformCamera.open(PlayBackTimeLineActivity.class, timeline);
		// Waits for both a list and at least one span in it, the point at which the camera's
		// answer has been taken in.
		PlatformCamera.waitFor(() -> PlayBackTimeLineActivity.mTimeList != null && PlayBackTimeLineActivity.mTimeList.size() > 0);
		return screen;
	}

	/** PlayBackLive as the timeline's play opens it for the earliest span. */
	static Intent play() throws Exception {
		// click returns the intent started once the camera's key check passes.
		return PlatformCamera.click(open(), R.id.playImageButton);
	}

	@Test
	public void spansAreSteppedAndOneIsPlayed() throws Exception {
		PlayBackTimeLineActivity screen = open();
		assertEquals("10.12.2026", ((TextView) screen.findViewById(R.id.currentDateTextView)).getText().toString());

		// the 10th's two motion events; the arrow starts at the earliest, next/previous step through them
		TextView time = (TextView) screen.findViewById(R.id.eventTimeTextView);
		assertEquals(2, PlayBackTimeLineActivity.mTimeList.size());
		assertEquals("08:30:00", time.getText().toString());
		// Next moves the arrow to the later span at 20:00:00, and previous brings it back to the
		// earliest.
		screen.findViewById(R.id.nextEventButton).performClick();
		assertEquals("20:00:00", time.getText().toString());
		screen.findViewById(R.id.prevEventButton).performClick();
		assertEquals("08:30:00", time.getText().toString());

		// play: the camera's key check, then PlayBackLive for the span under the arrow
		Intent play = PlatformCamera.click(screen, R.id.playImageButton);
		assertEquals(PlayBackLive.class.getName(), play.getComponent().getClassName());
		// Position 0 is the earliest span, the one under the arrow after stepping back.
		assertEquals(0, play.getIntExtra("extrasPlayBackPlayPosition", -1));
		assertEquals("2026.12.10", play.getStringExtra("extrasDate"));
		assertEquals(true, play.getBooleanExtra("modePlayback", false));
		assertEquals(PlatformCamera.JID, play.getStringExtra("JID"));
	}
}
