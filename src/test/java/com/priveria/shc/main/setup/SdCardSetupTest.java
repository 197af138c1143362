package com.priveria.shc.main.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallatec.smartcam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PlatformCamera;

/** SdCardSetup: the camera's card and recording settings; Apply sends the changed record after the key check; format empties the card. */
@RunWith(RobolectricTestRunner.class)
public class SdCardSetupTest {

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	/**
	 * CameraSetupTest.row runs the camera setup screen's key check first; waiting for a non-empty
	 * total lets the camera's answer arrive before any check reads the screen.
	 */
	static SdCardSetup open() throws Exception {
		SdCardSetup screen = PlatformCamera.open(SdCardSetup.class, CameraSetupTest.row(R.id.sdcardLayout));
		TextView total = (TextView) screen.findViewById(R.id.totalMemoryTextView);
		PlatformCamera.waitFor(() -> !total.getText().toString().isEmpty());
		return screen;
	}

	@Test
	public void showsTheCardAndAContinuousRecordingSavedIsReadBack() throws Exception {
		SdCardSetup screen = open();
		// a 30 GB card in use, 1060 s recorded at 1 Mbit/s (132 MB)
		assertTrue(((CheckBox) screen.findViewById(R.id.sdcardUseCheckBox)).isChecked());
		assertEquals("30.00", ((TextView) screen.findViewById(R.id.totalMemoryTextView)).getText().toString());
		// 30.00 minus the 132 MB recorded is 29.868, shown to two places as 29.87.
		assertEquals("29.87", ((TextView) screen.findViewById(R.id.freeMemoryTextView)).getText().toString());
		CheckBox continuous = (CheckBox) screen.findViewById(R.id.continuousRecordingCheckBox);
		assertFalse(continuous.isChecked());

		continuous.setChecked(true);
		screen.findViewById(R.id.applyButton).performClick();
		PlatformCamera.waitFor(() -> "Changes saved.".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh screen from open reads the camera again, so this holds only if Apply stored the
		// change.
		assertTrue(((CheckBox) open().findViewById(R.id.continuousRecordingCheckBox)).isChecked());
	}

	@Test
	public void aQualityChosenIsSavedAndReadBack() throws Exception {
		SdCardSetup screen = open();
		// the camera records in high quality
		Spinner quality = (Spinner) screen.findViewById(R.id.quailitySpinner);
		assertEquals(0, quality.getSelectedItemPosition());

		quality.setSelection(2);
		// Runs the main looper so the new selection is taken in before Apply reads the chosen
		// quality.
		PlatformCamera.settle();
		screen.findViewById(R.id.applyButton).performClick();
		PlatformCamera.waitFor(() -> "Changes saved.".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(2, ((Spinner) open().findViewById(R.id.quailitySpinner)).getSelectedItemPosition());
	}

	@Test
	public void formatEmptiesTheCard() throws Exception {
		SdCardSetup screen = open();
		screen.findViewById(R.id.sdcardFormatButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The format is confirmed with the dialog's negative button; after the completion toast,
		// the free size equals the whole 30.00 card.
		PlatformCamera.waitFor(() -> screen.getString(R.string.complete_format).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("30.00", ((TextView) screen.findViewById(R.id.freeMemoryTextView)).getText().toString());
	}
}
