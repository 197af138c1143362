package com.priveria.shc.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * "Find ID" / "Find password" from Login. The request itself goes to a fixed outside host
 * (account.stw), so only the checks made before sending are tested here.
 */
@RunWith(RobolectricTestRunner.class)
public class FindAccountTest {

	private static FindAccount open(int row) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(row).performClick();
		Intent find = shadowOf(login).getNextStartedActivity();
		assertEquals(FindAccount.class.getName(), find.getComponent().getClassName());
		return Robolectric.buildActivity(FindAccount.class, find).setup().get();
	}

	private static String send(FindAccount screen, String id, String email) {
		((EditText) screen.findViewById(R.id.xmlFindEditText)).setText(id);
		((EditText) screen.findViewById(R.id.xmlEmailEditText)).setText(email);
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.xmlSendBtn).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void findPasswordChecksIdThenEmailBeforeSending() {
		FindAccount screen = open(R.id.ll_find_pwd);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xmlFindEditText).getVisibility());
		assertEquals(screen.getString(R.string.ID_Hint), send(screen, " ", "kim@mail.example"));
		assertEquals(screen.getString(R.string.ENTER_ID_HINT), send(screen, "kim2024", "kim@mail.example"));
		assertEquals(screen.getString(R.string.Enter_mail), send(screen, "kim20245", ""));
		assertEquals(screen.getString(R.string.Invalid_Email), send(screen, "kim20245", "kim@mail"));

		screen.onBackPressed();
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(RootActivity.MOVE_TO_LOGIN, back.getIntExtra(RootActivity.FLAG, 0));
		assertTrue(back.getBooleanExtra(Login.EXTRAS_NOT_AUTO_LOGIN, false));
	}

	@Test
	public void findIdAsksOnlyForTheEmail() {
		FindAccount screen = open(R.id.ll_find_id);
		assertEquals(View.GONE, screen.findViewById(R.id.xmlFindEditText).getVisibility());
		assertEquals(screen.getString(R.string.input_register_email),
				((android.widget.TextView) screen.findViewById(R.id.explainText)).getText().toString());
		assertEquals(screen.getString(R.string.Enter_mail), send(screen, "", " "));
		assertEquals(screen.getString(R.string.Invalid_Email), send(screen, "", "kim.mail.example"));
	}
}
