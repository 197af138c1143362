/*
 * Drives the SD playback calendar: it opens from the camera home, steps month by month to the
 * month holding the camera's recordings, then selects days and picks an event type to reach the
 * timeline. position, click, open and timeline are package-visible helpers that
 * PlayBackTimeLineTest builds on, so timeline's choice of the 10th and list row 1 decides which
 * spans later tests see. Each click is followed by settle so the camera's answer is handled before
 * the next check.
 */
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

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PlatformCamera;

/** PlayBackCalendarActivity: days with SD recordings, the event types of a day, and the way to the timeline. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackCalendarTest {

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	/** Grid position of a day of the shown month. */
	static int position(GridView grid, int day) {
		// The grid also holds days of the neighbouring months, so only days of the shown month
		// match; -1 when the day is absent.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			PlayBackCalendarActivity.DayInfo info = (PlayBackCalendarActivity.DayInfo) grid.getAdapter().getItem(i);
			if (info.isCurrentMonth && info.day == day) {
				return i;
			}
		}
		return -1;
	}

	static void click(GridView grid, int day) throws Exception {
		int at = position(grid, day);
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		// settle lets the camera's reply for the chosen day arrive before the caller checks the
		// screen.
		PlatformCamera.settle();
	}

	/** The calendar as the camera's home opens it, moved to December 2026, where the camera's recordings are. */
	static PlayBackCalendarActivity open() throws Exception {
		Intent calendar = PlatformCamera.click(PlatformCamera.home(), R.id.playBackButton);
		assertEquals(PlayBackCalendarActivity.class.getName(), calendar.getComponent().getClassName());
		PlayBackCalendarActivity screen = PlatformCamera.open(PlayBackCalendarActivity.class, calendar);
		PlatformCamera.settle();
		Calendar now = Calendar.getInstance();
		// The difference is taken in months counted as year times 12 plus month. For example, two
		// months after the target gives 2 and the before button is pressed twice; a negative value
		// presses the after button; 0 presses nothing.
		int months = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - (2026 * 12 + 11);
		// i moves by one toward months, so the != test stops exactly on it in either direction.
		for (int i = 0; i != months; i += months > 0 ? 1 : -1) {
			screen.findViewById(months > 0 ? R.id.beforeTransparentInageButton : R.id.afterTransparentInageButton).performClick();
			PlatformCamera.settle();
		}
		return screen;
	}

	/** The timeline of the 10th's motion events, as the calendar opens it. */
	static Intent timeline() throws Exception {
		PlayBackCalendarActivity screen = open();
		click((GridView) screen.findViewById(R.id.calendarGridView), 10);
		Button type = (Button) screen.findViewById(R.id.typeButton);
		// The type button becomes enabled only once the day's events have loaded.
		PlatformCamera.waitFor(type::isEnabled);
		type.performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.voicePlayListView);
		// Row 1 is the motion events, which the test below shows map to status 1.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void aDayWithRecordsOffersItsEventTypesAndOpensTheTimeline() throws Exception {
		PlayBackCalendarActivity screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.calendarGridView);
		Button type = (Button) screen.findViewById(R.id.typeButton);

		click(grid, 11);
		// A day without recordings only shows a toast and leaves the type button disabled.
		assertEquals("No recordings here.", ShadowToast.getTextOfLatestToast());
		assertFalse(type.isEnabled());

		// the 10th: one continuous recording, two motion events, one audio event, nothing manual
		click(grid, 10);
		PlatformCamera.waitFor(type::isEnabled);
		// Continuous recording is the label shown first for a day that has it.
		assertEquals("Continuous recording", type.getText().toString());
		type.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView types = (ListView) dialog.findViewById(R.id.voicePlayListView);
		// Three rows: continuous, motion and audio; manual has none and is not listed.
		assertEquals(3, types.getAdapter().getCount());
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayBackTimeLineActivity.class.getName(), next.getComponent().getClassName());
		// Row 1 opens the timeline with event status 1 and that day's two motion events.
		assertEquals(1, next.getIntExtra("extrasEventStatus", -1));
		assertEquals(2, next.getIntExtra("extrasEventTotalDataCount", -1));
		assertEquals("2026.11.10", next.getStringExtra("extrasDate"));
		assertEquals(PlatformCamera.JID, next.getStringExtra("JID"));
		assertTrue(next.getStringExtra("privateKey").equals(PlatformCamera.KEY));
	}
}
