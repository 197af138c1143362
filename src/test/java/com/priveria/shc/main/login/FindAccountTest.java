/*
 * Tests the find-ID and find-password flows of FindAccount, reached from two rows of Login. open()
 * grants permissions, builds Login, deals with the notice and clicks a row, then builds
 * FindAccount from the intent Login started. send() returns the message of the dialog raised by
 * the screen's own checks; sendToService instead waits for SignIn.answer to hold the service's
 * reply. lastMailTo reads the newest row of the mails table for an address, which the password
 * test uses to find the new password.
 */
package com.priveria.shc.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Table;

/**
 * "Find ID" / "Find password" from Login: the checks made before sending, then account.stw (its
 * stand-in: accounts of stubs/data, the e-mails it sends kept in mails).
 */
@RunWith(RobolectricTestRunner.class)
public class FindAccountTest {

	/** An account of this test's own, in the stand-in's data. */
	@Before
	public void addAccount() throws Exception {
		standin.StandIns.start();
		Table accounts = Table.load("accounts");
		// The account is added only when no row has its ID, so repeated runs add no duplicate.
		if (accounts.find("id", "lostpw2026") == null) {
			accounts.add("lostpw2026", "Old-pass-26", "Lost Password", "lost@mail.test");
			accounts.save();
		}
	}

	private static FindAccount open(int row) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The notice is dealt with before a row is clicked.
		SignIn.readNotice();
		login.findViewById(row).performClick();
		Intent find = shadowOf(login).getNextStartedActivity();
		assertEquals(FindAccount.class.getName(), find.getComponent().getClassName());
		return Robolectric.buildActivity(FindAccount.class, find).setup().get();
	}

	private static String send(FindAccount screen, String id, String email) {
		((EditText) screen.findViewById(R.id.xmlFindEditText)).setText(id);
		((EditText) screen.findViewById(R.id.xmlEmailEditText)).setText(email);
		// The reset makes getLatestAlertDialog return only a dialog this click opened; if the
		// click opens none, the shadow call gets null.
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.xmlSendBtn).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Sends, then the message of the dialog that the service's answer leads to. */
	private static String sendToService(FindAccount screen, String id, String email) throws Exception {
		((EditText) screen.findViewById(R.id.xmlFindEditText)).setText(id);
		((EditText) screen.findViewById(R.id.xmlEmailEditText)).setText(email);
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.xmlSendBtn).performClick();
		// Polls until the service's answer dialog exists, since the reply is not there when the
		// click returns.
		SignIn.waitFor(() -> SignIn.answer() != null);
		return shadowOf(SignIn.answer()).getMessage().toString();
	}

	private static String lastMailTo(String address) throws Exception {
		List<Map<String, String>> mails = Table.load("mails").where("to", address);
		// Returns the text of the last mail to the address, or null when there is none.
		return mails.isEmpty() ? null : mails.get(mails.size() - 1).get("text");
	}

	@Test
	public void findPasswordChecksIdThenEmailBeforeSendingThenResetsIt() throws Exception {
		FindAccount screen = open(R.id.ll_find_pwd);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xmlFindEditText).getVisibility());
		// The checks come in order: a single space counts as no ID, 'kim2024' is refused by the
		// screen's ID rule while 'kim20245' passes, then an empty e-mail, then one with no dot
		// after the @.
		assertEquals(screen.getString(R.string.ID_Hint), send(screen, " ", "kim@mail.example"));
		assertEquals(screen.getString(R.string.ENTER_ID_HINT), send(screen, "kim2024", "kim@mail.example"));
		assertEquals(screen.getString(R.string.Enter_mail), send(screen, "kim20245", ""));
		assertEquals(screen.getString(R.string.Invalid_Email), send(screen, "kim20245", "kim@mail"));

		// the service: the ID and the e-mail address must belong together; then a new password is mailed
		assertEquals(screen.getString(R.string.un_authorized_pw), sendToService(screen, "lostpw2026", "other@mail.test"));
		assertEquals(screen.getString(R.string.Email_sent_success), sendToService(screen, "lostpw2026", "lost@mail.test"));
		String password = Table.load("accounts").find("id", "lostpw2026").get("password");
		assertNotEquals("Old-pass-26", password);
		// The new stored password must differ from the old one and appear in the newest mail to
		// that address.
		assertTrue(lastMailTo("lost@mail.test"), lastMailTo("lost@mail.test").contains(password));

		// Back goes to RootActivity, which is asked to move to Login without auto login.
		screen.onBackPressed();
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(RootActivity.MOVE_TO_LOGIN, back.getIntExtra(RootActivity.FLAG, 0));
		assertTrue(back.getBooleanExtra(Login.EXTRAS_NOT_AUTO_LOGIN, false));
	}

	@Test
	public void findIdAsksOnlyForTheEmailThenMailsTheId() throws Exception {
		FindAccount screen = open(R.id.ll_find_id);
		// The ID field is hidden in this mode, so the ID argument is left empty below.
		assertEquals(View.GONE, screen.findViewById(R.id.xmlFindEditText).getVisibility());
		assertEquals(screen.getString(R.string.input_register_email),
				((android.widget.TextView) screen.findViewById(R.id.explainText)).getText().toString());
		// A single space counts as no e-mail, and a string with no @ is invalid.
		assertEquals(screen.getString(R.string.Enter_mail), send(screen, "", " "));
		assertEquals(screen.getString(R.string.Invalid_Email), send(screen, "", "kim.mail.example"));

		assertEquals(screen.getString(R.string.un_authorized_id), sendToService(screen, "", "nobody@mail.test"));
		assertEquals(screen.getString(R.string.Email_sent_success), sendToService(screen, "", "lost@mail.test"));
		assertTrue(lastMailTo("lost@mail.test"), lastMailTo("lost@mail.test").contains("lostpw2026"));
	}
}
