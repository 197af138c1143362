/*
 * Checks the input rules the account screens rely on: PasswordPolicy's length score,
 * character-type, keyboard-pattern and run checks; CameraUtils' email and blank validators and its
 * InputFilter sets; and how UserPrefs stores credentials, per-user camera keys and encrypted
 * values. The filter checks go through a real EditText, so each filter set is applied just as it
 * is on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the account, login and setup screens apply to what the user types (PasswordPolicy,
 * CameraUtils' validators and input filters), and how UserPrefs keeps credentials and camera keys.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void passwordPolicyRules() {
		// minimum length: 10 without a special character, 8 with one
		assertEquals(10, PasswordPolicy.getStrengthScore("abcdefgh12"));
		assertEquals(8, PasswordPolicy.getStrengthScore("abc!efg1"));

		// letters and digits are both required
		assertTrue(PasswordPolicy.hasRequiredCharTypes("Garden7river"));
		// Letters only, digits only, and letters with a symbol but no digit all fail; the password
		// needs both letters and digits.
		assertFalse(PasswordPolicy.hasRequiredCharTypes("gardenriver"));
		assertFalse(PasswordPolicy.hasRequiredCharTypes("20240917"));
		assertFalse(PasswordPolicy.hasRequiredCharTypes("garden!river"));

		// four keys in a row of the keyboard, either way
		assertTrue(PasswordPolicy.hasNoKeyboardPattern("Garden7river"));
		// Each failing case holds four adjacent keys of one keyboard row, forwards (ASDF, 7890) or
		// backwards (0987, trew).
		assertFalse(PasswordPolicy.hasNoKeyboardPattern("xASDFx91"));
		assertFalse(PasswordPolicy.hasNoKeyboardPattern("pass7890x"));
		assertFalse(PasswordPolicy.hasNoKeyboardPattern("ab0987cd"));
		assertFalse(PasswordPolicy.hasNoKeyboardPattern("trewq5ab"));

		// four ascending, descending or equal characters
		PasswordPolicy policy = new PasswordPolicy(RuntimeEnvironment.getApplication());
		assertTrue(policy.hasNoRuns("Garden7river"));
		// Three equal characters in a row pass; four fail, as do four ascending (mnop) or
		// descending (dcba) characters.
		assertTrue(policy.hasNoRuns("aaab1bbb"));
		assertFalse(policy.hasNoRuns("xmnop5y"));
		assertFalse(policy.hasNoRuns("x9dcbay"));
		assertFalse(policy.hasNoRuns("x7zzzzy"));
	}

	/**
	 * Sets the filters before the text, so setText passes through them, and returns what the field
	 * kept.
	 */
	private static String typed(EditText field, InputFilter[] filters, String text) {
		field.setFilters(filters);
		field.setText(text);
		return field.getText().toString();
	}

	@Test
	public void validatorsAndInputFilters() {
		assertTrue(CameraUtils.isValidEmail("ana.perez+cam@mail.example.com"));
		// Rejected: a domain without a dot, a space in the local part, and a six-letter top-level
		// domain.
		assertFalse(CameraUtils.isValidEmail("ana@mail"));
		assertFalse(CameraUtils.isValidEmail("ana perez@mail.example.com"));
		assertFalse(CameraUtils.isValidEmail("ana@mail.example.museum"));
		// null and whitespace-only text count as blank; a letter with spaces around it does not.
		assertTrue(CameraUtils.isBlank(null));
		assertTrue(CameraUtils.isBlank(" \t"));
		assertFalse(CameraUtils.isBlank(" a "));

		EditText field = new EditText(RuntimeEnvironment.getApplication());
		assertEquals("Pass!word#12", typed(field, CameraUtils.passwordFilters, "Pass!word#12"));
		// A rejected input leaves the field empty rather than dropping only the bad characters.
		assertEquals("", typed(field, CameraUtils.passwordFilters, "pass word"));
		// The password filters also cap the length: 17 characters are cut to the first 14.
		assertEquals("abcdefghijklmn", typed(field, CameraUtils.passwordFilters, "abcdefghijklmnopq"));
		assertEquals("ana.perez@mail.es", typed(field, CameraUtils.emailFilters, "ana.perez@mail.es"));
		assertEquals("", typed(field, CameraUtils.emailFilters, "ana!@mail.es"));
		assertEquals("john.doe", typed(field, CameraUtils.alphanumDotFilters, "john.doe"));
		assertEquals("", typed(field, CameraUtils.alphanumDotFilters, "john_doe"));
		// Text filters accept accented letters, digits and spaces but no punctuation; name filters
		// also accept parentheses, but not angle brackets or the ordinal sign.
		assertEquals("Ana María 2", typed(field, CameraUtils.textFilters, "Ana María 2"));
		assertEquals("", typed(field, CameraUtils.textFilters, "Ana!"));
		assertEquals("Cámara (salón) 1", typed(field, CameraUtils.nameFilters, "Cámara (salón) 1"));
		assertEquals("", typed(field, CameraUtils.nameFilters, "cam<1>"));
		assertEquals("", typed(field, CameraUtils.nameFilters, "º"));
		assertEquals("SNH123", typed(field, CameraUtils.userIdFilters, "SNH123"));
		assertEquals("", typed(field, CameraUtils.userIdFilters, "SNH 123"));
	}

	@Test
	public void credentialsAndCameraKeysAreKeptPerUser() {
		Context context = RuntimeEnvironment.getApplication();
		// The second argument is the logged-in flag; the id and password are read back unchanged.
		UserPrefs.saveUserInfo(context, true, "ana", "Garden7river");
		assertTrue(UserPrefs.isLoggedIn(context));
		assertEquals("ana", UserPrefs.getUserId(context));
		assertEquals("Garden7river", UserPrefs.getUserPassword(context));

		assertFalse(UserPrefs.hasPrivateKey(context, "cam01"));
		// Keys are stored per camera id, under the user last saved.
		UserPrefs.setPrivateKeyValue(context, "cam01", "0123456789abcdef");
		assertTrue(UserPrefs.hasPrivateKey(context, "cam01"));
		assertEquals("0123456789abcdef", UserPrefs.getPrivateKeyValue(context, "cam01"));

		// another user does not see the first user's camera keys; the first one gets them back
		UserPrefs.saveUserInfo(context, true, "bob", "Other7pass");
		assertFalse(UserPrefs.hasPrivateKey(context, "cam01"));
		UserPrefs.saveUserInfo(context, false, "ana", "Garden7river");
		assertFalse(UserPrefs.isLoggedIn(context));
		assertEquals("0123456789abcdef", UserPrefs.getPrivateKeyValue(context, "cam01"));

		// token expiry: encrypted text of the number, 0 when none was stored
		assertEquals(0, UserPrefs.getExpireTime(context, "token"));
		UserPrefs.setExpireTime(context, "token", 1718000000000L);
		assertEquals(1718000000000L, UserPrefs.getExpireTime(context, "token"));
		UserPrefs.setEncryptedPref(context, "token", "tok-1");
		assertEquals("tok-1", UserPrefs.getEncryptedPref(context, "token"));
	}
}
