package com.priveria.shc.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallatec.smartcam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Table;

import unnamed.PlatformCamera;
import unnamed.StreamBuffer;

/** MediaLive: the live screen of one camera, its call, and its bottom option bar with the camera's answers. */
@RunWith(RobolectricTestRunner.class)
public class MediaLiveTest {

	/** The live screen as the camera's home opens it (key check, token), once the call to the camera is in progress. */
	static MediaLive open() throws Exception {
		Intent live = PlatformCamera.click(PlatformCamera.home(), R.id.xmlSMLiveBtn);
		assertEquals(MediaLive.class.getName(), live.getComponent().getClassName());
		MediaLive screen = Robolectric.buildActivity(MediaLive.class, live).setup().get();
		PlatformCamera.waitFor(() -> StreamBuffer.getInstance().count == 330);
		return screen;
	}

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	static ImageView option(MediaLive screen, MediaLive.BottomOptionMenuEnum option) {
		return (ImageView) ((LinearLayout) screen.findViewById(R.id.optionBottomLayout)).getChildAt(option.ordinal());
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void bottomBarHoldsTheFifteenOptions() throws Exception {
		MediaLive screen = open();
		LinearLayout bar = (LinearLayout) screen.findViewById(R.id.optionBottomLayout);
		assertEquals(MediaLive.BottomOptionMenuEnum.values().length, bar.getChildCount());
		for (MediaLive.BottomOptionMenuEnum option : MediaLive.BottomOptionMenuEnum.values()) {
			assertEquals(option, bar.getChildAt(option.ordinal()).getTag());
		}
		// no video frame has arrived: the capture cannot be saved
		option(screen, MediaLive.BottomOptionMenuEnum.CAPTURE).performClick();
		assertEquals("Could not save.", ShadowToast.getTextOfLatestToast());
		assertFalse(option(screen, MediaLive.BottomOptionMenuEnum.CAPTURE).isSelected());
	}

	@Test
	public void aFlipChosenIsTheCamerasWhenThePopupOpensAgain() throws Exception {
		MediaLive screen = open();
		option(screen, MediaLive.BottomOptionMenuEnum.FLIP).performClick();
		PlatformCamera.settle();
		View popup = popup();
		// the camera's picture: neither flipped nor mirrored
		assertTrue(popup.findViewById(R.id.iv_flip1).isSelected());
		popup.findViewById(R.id.iv_flip4).performClick();
		PlatformCamera.settle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		option(screen, MediaLive.BottomOptionMenuEnum.FLIP).performClick();
		PlatformCamera.settle();
		popup = popup();
		assertFalse(popup.findViewById(R.id.iv_flip1).isSelected());
		assertTrue(popup.findViewById(R.id.iv_flip4).isSelected());
	}

	@Test
	public void brightnessPopupShowsTheCameraStep() throws Exception {
		MediaLive screen = open();
		option(screen, MediaLive.BottomOptionMenuEnum.BRIGHTNESS).performClick();
		PlatformCamera.settle();
		View popup = popup();
		// BN cameras keep ten times the step: 50 is step 5
		assertEquals(5, ((SeekBar) popup.findViewById(R.id.sb_brightness)).getProgress());
		assertEquals("5", ((TextView) popup.findViewById(R.id.tv_brightness_size)).getText().toString());
	}

	@Test
	public void recordTwoWayAndNightVisionGetTheCamerasAnswers() throws Exception {
		MediaLive screen = open();
		// record on the camera's SD card: its card state, then the recording's number; the button shows it
		ImageView record = option(screen, MediaLive.BottomOptionMenuEnum.RECORD);
		record.performClick();
		PlatformCamera.waitFor(record::isSelected);
		assertEquals(screen.getString(R.string.LIVE_SAVE_ON_SD_CARD), ShadowToast.getTextOfLatestToast());

		// two-way audio: the camera stops its sound events, then the microphone's popup opens
		option(screen, MediaLive.BottomOptionMenuEnum.TWO_WAY).performClick();
		PlatformCamera.waitFor(() -> screen.findViewById(R.id.ll_twoway).getVisibility() == View.VISIBLE);
		option(screen, MediaLive.BottomOptionMenuEnum.TWO_WAY).performClick();
		PlatformCamera.settle();

		// night vision asked with a key the camera no longer has: it refuses, the password is asked
		Table cameras = Table.load("cameras");
		cameras.find("serial", PlatformCamera.SERIAL).put("key", "e5f6a7b8");
		cameras.save();
		option(screen, MediaLive.BottomOptionMenuEnum.IR_LED).performClick();
		assertTrue(option(screen, MediaLive.BottomOptionMenuEnum.IR_LED).isSelected());
		String asked = screen.getString(R.string.change_password_reconnect);
		PlatformCamera.waitFor(() -> PlatformCamera.showing(asked));
	}
}
