/*
 * Walks the layout screen opened from the live view's layout menu. Switching layouts regroups the
 * 16 slots. Picking a slot opens the camera picker, whose result ChannelListActivity stores in
 * ChannelMap, and a control-bar choice in the picker closes both screens. The live view opened
 * afterwards is checked for the stored layout and slot contents. Results are passed back by hand
 * with receiveResult.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live view's layout screen (ChannelListActivity): the screen layout the live view uses and
 * the camera of each of the 16 slots, picked in CameraListActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelLayoutFlowTest {

	private Application app;

	@Before
	public void setUp() {
		app = SettingsFlowTest.emptyDatabase();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter each time, so it reflects the data after every
		// change.
		return list.getAdapter().getView(position, null, list);
	}

	@After
	public void tearDown() {
		SettingsFlowTest.close();
	}

	@Test
	public void aLayoutAndACameraPerSlotAreChosenAndKept() throws Exception {
		SettingsFlowTest.store("Porch");
		SettingsFlowTest.store("Hall");
		SettingsFlowTest.store("Garden");
		// Empties slot 1 so that its row shows the no-camera text.
		new ChannelMap(app).resetCameraAtIndex(0);
		new UserSettings(app).setInstallations("100001");
		CameraMonitorActivity live = SettingsFlowTest.liveView();
		live.findViewById(R.id.menu_layout).performClick();
		ChannelListActivity channels = SettingsFlowTest.follow(live, ChannelListActivity.class, 200);

		// the stored layout (4 cameras by default): 4 groups of a header and 4 slots
		assertTrue(channels.findViewById(R.id.layout4).isSelected());
		ListView list = (ListView) channels.findViewById(android.R.id.list);
		// Layout 4 splits the 16 slots into 4 groups, each a header row plus 4 slot rows: 4 × 5 =
		// 20.
		assertEquals(20, list.getAdapter().getCount());

		channels.findViewById(R.id.layout2).performClick();
		assertEquals(MonitorScreenLayout.Layout2, new UserSettings(app).screenLayout());
		assertTrue(channels.findViewById(R.id.layout2).isSelected());
		assertFalse(channels.findViewById(R.id.layout4).isSelected());
		// Layout 2 makes 8 groups of a header and 2 slots: 8 × 3 = 24. Row 3 is therefore group
		// 2's header, and row 4 is its first slot, the third slot overall, numbered 1 within its
		// group.
		assertEquals(24, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.title_group) + " 2", text(row(list, 3), R.id.channel_list_title));
		View slot3 = row(list, 4);
		assertEquals("Hall", text(row(list, 2), R.id.channel_list_detail));
		assertEquals(app.getString(R.string.title_channel) + " 1", text(slot3, R.id.channel_list_title));
		assertEquals("Garden", text(slot3, R.id.channel_list_detail));
		// Row 1 is slot 1, emptied during setup.
		assertEquals(app.getString(R.string.title_no_camera), text(row(list, 1), R.id.channel_list_detail));

		// slot 1 (first of group 1) gets a camera of the installation (Porch is of another one)
		row(list, 1).performClick();
		CameraListActivity cameras = SettingsFlowTest.follow(channels, CameraListActivity.class, 120);
		// ChannelNumber carries the number of the tapped slot, 1 here.
		assertEquals(1, cameras.getIntent().getIntExtra("ChannelNumber", 0));
		assertEquals(app.getString(R.string.title_channel) + " 1",
				((TextView) cameras.findViewById(R.id.channel_header_text).findViewById(R.id.channel_list_title)).getText().toString());
		ListView cameraList = (ListView) cameras.findViewById(android.R.id.list);
		assertEquals(2, cameraList.getAdapter().getCount());
		assertEquals("Garden", text(row(cameraList, 1), R.id.camera_list_title));
		SettingsFlowTest.tap(cameraList, 1);
		ImageView radio = (ImageView) row(cameraList, 1).findViewById(R.id.camera_list_check);
		assertEquals(R.drawable.btn_radio_sel, shadowOf(radio.getDrawable()).getCreatedFromResId());
		cameras.findViewById(R.id.btn_save).performClick();
		// Save returns code 20, with the tapped picker position as camera_list_result.
		assertEquals(20, shadowOf(cameras).getResultCode());
		Intent picked = shadowOf(cameras).getResultIntent();
		assertEquals(1, picked.getIntExtra("camera_list_result", -1));

		// Handing that result back stores the camera at ChannelMap index 0 (slot 1), and the
		// rebuilt row shows it.
		shadowOf(channels).receiveResult(cameras.getIntent(), 20, picked);
		assertEquals("Garden", new ChannelMap(app).cameraAtIndex(0).mName);
		assertEquals("Garden", text(row(list, 1), R.id.channel_list_detail));

		// Cancel changes nothing; a control-bar choice there closes both screens with its code
		row(list, 2).performClick();
		CameraListActivity cancelled = SettingsFlowTest.follow(channels, CameraListActivity.class, 120);
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// A cancelled result with no data leaves slot 2 (index 1) on Hall.
		shadowOf(channels).receiveResult(cancelled.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("Hall", new ChannelMap(app).cameraAtIndex(1).mName);

		row(list, 2).performClick();
		CameraListActivity toTour = SettingsFlowTest.follow(channels, CameraListActivity.class, 120);
		toTour.findViewById(R.id.menu_tour).performClick();
		assertEquals(3, shadowOf(toTour).getResultCode());
		shadowOf(channels).receiveResult(toTour.getIntent(), 3, shadowOf(toTour).getResultIntent());
		// Code 3 from the picker makes the layout screen finish too, passing on code 3 with
		// controlbar_result 6.
		assertTrue(channels.isFinishing());
		assertEquals(3, shadowOf(channels).getResultCode());
		assertEquals(6, shadowOf(channels).getResultIntent().getIntExtra("controlbar_result", 0));

		// opened again, the live view shows the first page in that layout; its first slot holds Garden
		CameraMonitorActivity again = SettingsFlowTest.liveView();
		MonitorScreenView screen = (MonitorScreenView) again.findViewById(R.id.screenview);
		assertEquals(MonitorScreenLayout.Layout2, screen.getLayout());
		// The touch point is taken inside the 320×480 picture fitted into the screen view: centred
		// across and a quarter of the way down, which the test expects to land on slot 1, holding
		// Garden.
		Rect fit = screen.boundsAspectFit(new Rect(0, 0, screen.getWidth(), screen.getHeight()), 320, 480);
		LiveViewFlowTest.doubleTap(again, fit.centerX(), fit.top + fit.height() / 4f, "Garden");
	}
}
