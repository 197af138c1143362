package com.priveria.shc.main.playback;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.setup.CameraSetup;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceInfoRecord;
import unnamed.TestCamera;

/** PlayBackLive: plays the timeline span it was given; the bar shows that span's start and end. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackLiveTest {

	static final String JID = PlayBackCalendarTest.JID;

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
		PlayBackTimeLineActivity.mTimeList = null;
	}

	static TimeLineData span(int h, int m, int s, int eh, int em, int es) {
		TimeLineData data = new TimeLineData();
		data.startTime = new GregorianCalendar(2026, 11, 10, h, m, s);
		data.endTime = new GregorianCalendar(2026, 11, 10, eh, em, es);
		return data;
	}

	@Test
	public void showsTheSpanChosenOnTheTimeline() throws Exception {
		TestCamera.online(JID, "SNH-P6410BN", "Garden");
		Robolectric.buildActivity(CameraSetup.class, PlayBackCalendarTest.camera()).setup();
		// what the timeline left: its spans in time order, and the one under the arrow
		PlayBackTimeLineActivity.mTimeList = new ArrayList<TimeLineData>();
		PlayBackTimeLineActivity.mTimeList.add(span(1, 0, 0, 1, 5, 0));
		PlayBackTimeLineActivity.mTimeList.add(span(8, 30, 0, 8, 31, 10));
		DeviceInfoRecord info = new DeviceInfoRecord(new byte[256]);
		info.writeString(DeviceInfoRecord.slot64, "SNH-P6410BN");
		Intent intent = PlayBackTimeLineTest.fromCalendar(2).putExtra("modePlayback", true).putExtra("systemData", info.data)
				.putExtra("extrasPlayBackPlayPosition", 1).putExtra("extrasDate", "2026.12.10");
		PlayBackLive screen = Robolectric.buildActivity(PlayBackLive.class, intent).setup().get();
		assertEquals("08:30:00", ((TextView) screen.findViewById(R.id.startTimeTextView)).getText().toString());
		assertEquals("08:31:10", ((TextView) screen.findViewById(R.id.endTimeTextView)).getText().toString());
		// no frame yet: pause/play stays hidden and the seek bar cannot be dragged
		assertEquals(View.GONE, screen.findViewById(R.id.pauseAndPlayCheckBox).getVisibility());
		assertEquals(false, screen.findViewById(R.id.playBackSeekbar).isEnabled());
	}
}
