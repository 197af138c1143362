/*
 * Walks sign-up from Login through AccountIntro to AccountSetup, checks each form rule by the
 * message its validation shows, answers both agreement screens, then registers against the account
 * service and reads the saved row back. register and registerAtTheService fill every field and
 * press Register, but wait differently: local validation shows its dialog at once, while the
 * service's reply comes after a progress dialog, so the latter waits on SignIn.answer. The setup
 * field is shared by the helpers and set once in the test before they run. Each case in the
 * sequence fixes the previous failure and moves to the next rule.
 */
package com.priveria.shc.main.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.login.SignIn;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Table;

import unnamed.PlatformCamera;

/**
 * Sign-up from Login: AccountIntro -> AccountSetup, its form rules and the two agreements
 * (TermsOfServiceActivity for result), then the ID check, the e-mail check and the registration
 * at account.stw (its stand-in: accounts of stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/** Closes the screens, ends a login they started (the app keeps the last account) and puts the cameras back. */
	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	/**
	 * The AccountSetup screen that the test opens; every helper reads it, and it is null until the
	 * test assigns it.
	 */
	private AccountSetup setup;

	/**
	 * Returns the text of the dialog that the click raises, taken from the custom title when there
	 * is one and from the message otherwise.
	 */
	private String register(String id, String password, String confirm, String name, String email) {
		((EditText) setup.findViewById(R.id.xmlUserIdEditText)).setText(id);
		((EditText) setup.findViewById(R.id.xmlPasswordEditText)).setText(password);
		((EditText) setup.findViewById(R.id.xmlConfirmEditText)).setText(confirm);
		((EditText) setup.findViewById(R.id.xmlNameEditText)).setText(name);
		((EditText) setup.findViewById(R.id.xmlEmailEditText)).setText(email);
		// Clearing the record makes the latest alert dialog the one this click shows, not one left
		// from an earlier case.
		ShadowAlertDialog.reset();
		setup.findViewById(R.id.xmlRegisterBtn).performClick();
		// Nothing is idled or awaited: the validation dialog is expected to be shown by the click
		// itself.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// the password rules show the failed rule as the title
		return dialog.getCustomTitleView() != null
				? ((TextView) dialog.getCustomTitleView()).getText().toString() : dialog.getMessage().toString();
	}

	/** The form sent to the service: the message of the dialog that its answers lead to. */
	private String registerAtTheService(String id, String password, String name, String email) throws Exception {
		((EditText) setup.findViewById(R.id.xmlUserIdEditText)).setText(id);
		((EditText) setup.findViewById(R.id.xmlPasswordEditText)).setText(password);
		((EditText) setup.findViewById(R.id.xmlConfirmEditText)).setText(password);
		((EditText) setup.findViewById(R.id.xmlNameEditText)).setText(name);
		((EditText) setup.findViewById(R.id.xmlEmailEditText)).setText(email);
		// After the reset, answer() stays null until a new dialog follows this click, so the wait
		// cannot pass on an earlier reply.
		ShadowAlertDialog.reset();
		setup.findViewById(R.id.xmlRegisterBtn).performClick();
		SignIn.waitFor(() -> SignIn.answer() != null);
		return shadowOf(SignIn.answer()).getMessage().toString();
	}

	/** Opens the agreement screen from its button, answers it and hands the result back. */
	private void answerAgreement(int button, int filter, int answer) {
		setup.findViewById(button).performClick();
		// The agreement button starts the terms screen for a result; the filter extra chooses
		// which text it shows, and 0 means the terms of service.
		Intent request = shadowOf(setup).getNextStartedActivity();
		assertEquals(filter, request.getIntExtra(TermsOfServiceActivity.EXTRAS_FILTER, -1));
		TermsOfServiceActivity terms = PlatformCamera.open(TermsOfServiceActivity.class, request);
		assertEquals(setup.getString(filter == 0 ? R.string.Terms_of_Service : R.string.Personal_Information_Collection),
				((TextView) terms.findViewById(R.id.termsOfServiceTitleTextView)).getText().toString());
		// Back is ignored, so the screen stays open until one of its answer buttons is pressed.
		terms.onBackPressed();
		assertFalse("back is blocked", terms.isFinishing());
		terms.findViewById(answer).performClick();
		assertTrue(terms.isFinishing());
		// Robolectric does not deliver results between screens on its own, so the terms screen's
		// result code is handed to setup by hand, with no data.
		shadowOf(setup).receiveResult(request, shadowOf(terms).getResultCode(), null);
	}

	@Test
	public void signUpFormRulesAgreementsAndRegistration() throws Exception {
		Login login = SignIn.open();
		login.findViewById(R.id.ll_register).performClick();
		Intent intro = shadowOf(login).getNextStartedActivity();
		assertEquals(AccountIntro.class.getName(), intro.getComponent().getClassName());
		Activity introScreen = PlatformCamera.open(AccountIntro.class, intro);
		introScreen.findViewById(R.id.rlAccountIntroNext).performClick();
		Intent next = shadowOf(introScreen).getNextStartedActivity();
		assertEquals(AccountSetup.class.getName(), next.getComponent().getClassName());
		setup = PlatformCamera.open(AccountSetup.class, next);

		// Ten characters mixing letters and digits, with no keyboard run and no repeated digit, so
		// it passes every password rule checked below.
		String good = "k7m2x9p4w8";
		assertEquals(setup.getString(R.string.Enter_ID), register("", "", "", "", ""));
		// Eight characters but digits only, so the ID rule needs more than length.
		assertEquals(setup.getString(R.string.alphanumeric_character_8_14), register("12345678", "", "", "", ""));
		// Seven characters, one short of the minimum of 8.
		assertEquals(setup.getString(R.string.alphanumeric_character_8_14), register("kim2024", "", "", "", ""));
		assertEquals(setup.getString(R.string.Enter_PW), register("kim20245", "", "", "", ""));
		// Eight characters, below the password minimum of 10.
		assertEquals(setup.getString(R.string.alphanumeric_character_10_14), register("kim20245", "k7m2x9p4", "", "", ""));
		// Ten letters with no digit fail with the same message as a short password.
		assertEquals(setup.getString(R.string.alphanumeric_character_10_14), register("kim20245", "kzmbxqpawr", "", "", ""));
		// An ID and a password that differ only in case count as the same.
		assertEquals(setup.getString(R.string.not_same_id_and_password), register("kimtest2024", "KIMtest2024", "", "", ""));
		// Contains the keyboard run "qwer".
		assertEquals(setup.getString(R.string.use_not_qwerty_password), register("kim20245", "k7qwer9p4w", "", "", ""));
		// Contains the repeated "1111".
		assertEquals(setup.getString(R.string.use_not_simple_password), register("kim20245", "k7m2x1111w", "", "", ""));
		assertEquals(setup.getString(R.string.Enter_pwd_confirm), register("kim20245", good, "", "", ""));
		assertEquals(setup.getString(R.string.PW_Do_Not_Match), register("kim20245", good, good + "x", "", ""));
		// A name of one space counts as no name.
		assertEquals(setup.getString(R.string.Enter_name), register("kim20245", good, good, " ", ""));
		assertEquals(setup.getString(R.string.ENTER_EMAIL), register("kim20245", good, good, "Kim", ""));
		// An address with no dot after the @ is refused.
		assertEquals(setup.getString(R.string.Invalid_Email), register("kim20245", good, good, "Kim", "kim@mail"));
		// Every field is valid here, so only the missing agreements are reported.
		assertEquals(setup.getString(R.string.Not_agree_terms), register("kim20245", good, good, "Kim", "kim@mail.test"));

		// both agreements are needed; declining one leaves it unset
		answerAgreement(R.id.termsOfServiceButton, TermsOfServiceActivity.FILTER_TERMS_OF_SERVICE, R.id.permissionButton);
		// The button's selected state records an accepted agreement.
		assertTrue(setup.findViewById(R.id.termsOfServiceButton).isSelected());
		answerAgreement(R.id.informationCollectionButton, TermsOfServiceActivity.FILTER_INFORMATION, R.id.nonPermissionButton);
		// Declining leaves the button unselected, and the form stays refused until both are
		// accepted.
		assertFalse(setup.findViewById(R.id.informationCollectionButton).isSelected());
		assertEquals(setup.getString(R.string.Not_agree_terms), register("kim20245", good, good, "Kim", "kim@mail.test"));
		answerAgreement(R.id.informationCollectionButton, TermsOfServiceActivity.FILTER_INFORMATION, R.id.permissionButton);
		assertTrue(setup.findViewById(R.id.informationCollectionButton).isSelected());

		// the service: an ID or an e-mail address already taken is refused, a new account is made
		assertEquals(setup.getString(R.string.Used_User_ID), registerAtTheService("homeuser01", good, "Kim", "kim@mail.test"));
		assertEquals(setup.getString(R.string.Used_Email), registerAtTheService("kim20245", good, "Kim", "homeuser01@mail.test"));
		assertEquals(setup.getString(R.string.New_Account_registered), registerAtTheService("kim20245", good, "Kim", "kim@mail.test"));
		// The row is read back from storage to show the registration was saved with the password
		// as typed.
		Map<String, String> account = Table.load("accounts").find("id", "kim20245");
		assertEquals(good, account.get("password"));
		assertEquals("kim@mail.test", account.get("email"));

		// Next: Login with the new account
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent toLogin = shadowOf(setup).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		// Login receives the new ID and the exact wizardType value that this screen sends.
		assertEquals("kim20245", toLogin.getStringExtra("wizardId"));
		assertEquals(10003, toLogin.getIntExtra("wizardType", 0));
	}
}
