/*
 * Plays a span chosen on the timeline in PlayBackLive. The tests check the span's start and end on
 * the bar, that the pause/play control stays hidden before the first frame, and that pausing does
 * not raise the end-of-span prompt. Each test reaches the screen through
 * PlayBackTimeLineTest.play, so the calendar, the timeline and the key check all run first.
 * mTimeList is a static field on PlayBackTimeLineActivity that outlives a test, so it is cleared
 * after each one.
 */
package com.priveria.shc.main.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.live.RendererView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PlatformCamera;
import unnamed.StreamBuffer;

/** PlayBackLive: plays the timeline span it was given over a call to the camera; the bar shows that span's start and end. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackLiveTest {

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
		// Cleared so that the next test's wait on the static list waits for fresh spans instead of
		// passing on these.
		PlayBackTimeLineActivity.mTimeList = null;
	}

	@Test
	public void theSpanChosenOnTheTimelinePlaysOverTheCall() throws Exception {
		PlayBackLive screen = PlatformCamera.open(PlayBackLive.class, PlayBackTimeLineTest.play());
		// The bar shows a span of 70 seconds, from 08:30:00 to 08:31:10.
		assertEquals("08:30:00", ((TextView) screen.findViewById(R.id.startTimeTextView)).getText().toString());
		assertEquals("08:31:10", ((TextView) screen.findViewById(R.id.endTimeTextView)).getText().toString());
		// the call to the camera is in progress (the renderer's state); no frame yet: pause/play stays hidden
		PlatformCamera.waitFor(() -> StreamBuffer.getInstance().count == 330);
		assertEquals(View.GONE, screen.findViewById(R.id.pauseAndPlayCheckBox).getVisibility());

		// a tap on the picture shows the title and the bar
		screen.findViewById(R.id.MediaView_Frame).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.titleLayout).getVisibility());
	}

	@Test
	public void pauseStopsPlaybackWithoutEndingTheSpan() throws Exception {
		PlayBackLive screen = PlatformCamera.open(PlayBackLive.class, PlayBackTimeLineTest.play());
		RendererView view = (RendererView) screen.findViewById(R.id.MediaView_Frame);
		// Unlike the first test, the view gets a surface, so frames are drawn and the seek bar
		// turns on.
		PlatformCamera.surface(view);
		// the picture shows and the bar's timer ticks
		PlatformCamera.waitFor(((SeekBar) screen.findViewById(R.id.playBackSeekbar))::isEnabled);
		((CheckBox) screen.findViewById(R.id.pauseAndPlayCheckBox)).performClick();
		// A real second passes while paused, time in which a running timer would have moved on.
		Thread.sleep(1000);
		PlatformCamera.settle();
		// no "play the next span?" as at the span's end
		assertFalse(PlatformCamera.showing(screen.getString(R.string.playback_next_play)));
	}
}
