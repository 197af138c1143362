/*
 * Checks that an area drawn on the live picture is kept by the camera. The test opens the live
 * screen, gives the renderer a surface and opens the area mode through the ROI option. It drags
 * one rectangle with synthetic touches, confirms it, then opens the mode again and compares the
 * coordinates read back. The RegionOfInterest singleton holds the state that the waits and asserts
 * read: enabled, mROICount and the edge arrays.
 */
package com.priveria.shc.main.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jallatec.smartcam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PlatformCamera;

/**
 * The area of interest drawn on the live picture: it goes to the camera (in the camera's 1920x1080 frame) and is
 * read back from the camera when the area mode opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionOfInterestTest {

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time share one uptime stamp, and metaState is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The area mode, once the live picture (and with it the option bar) is back. */
	static void openAreas(MediaLive screen, RegionOfInterest roi) throws Exception {
		View option = ((LinearLayout) screen.findViewById(R.id.optionBottomLayout)).getChildAt(MediaLive.BottomOptionMenuEnum.ROI.ordinal());
		// Waits for enabled first, so the click is not made while the option is disabled.
		PlatformCamera.waitFor(option::isEnabled);
		option.performClick();
		View buttons = screen.findViewById(R.id.roiLayout);
		PlatformCamera.waitFor(() -> roi.enabled && buttons.getVisibility() == View.VISIBLE);
	}

	@Test
	public void anAreaDrawnIsSavedOnTheCameraAndReadBack() throws Exception {
		MediaLive screen = PlatformCamera.open(MediaLive.class, PlatformCamera.click(PlatformCamera.home(), R.id.xmlSMLiveBtn));
		RendererView view = (RendererView) screen.findViewById(R.id.MediaView_Frame);
		PlatformCamera.surface(view);
		PlatformCamera.waitFor(view::isReady);
		RegionOfInterest roi = RegionOfInterest.getInstance();
		openAreas(screen, roi);
		// The count is read from the singleton, so it must start at zero here.
		assertEquals(0, roi.mROICount);

		// a drag draws an area; OK sends it (the camera's motion detection is on)
		touch(view, MotionEvent.ACTION_DOWN, 100, 50);
		touch(view, MotionEvent.ACTION_MOVE, 200, 120);
		touch(view, MotionEvent.ACTION_MOVE, 300, 200);
		touch(view, MotionEvent.ACTION_UP, 300, 200);
		assertEquals(1, roi.mROICount);
		screen.findViewById(R.id.roiOkButton).performClick();
		PlatformCamera.waitFor(() -> !roi.enabled);
		assertEquals(View.GONE, screen.findViewById(R.id.roiLayout).getVisibility());

		// opened again: the camera's record gives the area back (to a pixel, scaled from the camera's frame)
		openAreas(screen, roi);
		PlatformCamera.waitFor(() -> roi.mROICount == 1);
		// Each edge may differ by up to 1.01, so 100 may come back as 99 or 101.
		assertArrayEquals(new float[] { 100, 50, 300, 200 }, new float[] { roi.mLeft[0], roi.mTop[0], roi.mRight[0], roi.mBottom[0] }, 1.01f);
		// The second slot's right edge is still 0, so exactly one area came back.
		assertEquals(0, roi.mRight[1], 0f);
	}
}
