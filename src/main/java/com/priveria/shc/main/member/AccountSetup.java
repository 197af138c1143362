/*
 * Android screen that registers a new account through a chain of checks started by the register
 * button. isValueInput validates the fields locally. If that passes, checkID asks the server
 * whether the user ID is free, callHttpPost re-checks the trimmed fields with checkAccount,
 * checkEmail asks the server about the address, and registerAccount creates the account; each step
 * is started from the previous step's response handler. One progress dialog, opened in checkID,
 * stays up across these requests and is closed by whichever handler ends the chain. The two
 * consent buttons keep their state through setSelected, which only onActivityResult sets, and on
 * success a dialog hands the new ID and password to Login.
 */
package com.priveria.shc.main.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ScaleXSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.main.login.Login;
import com.jallatec.smartcam.R;

import unnamed.HttpRequest;
import unnamed.LogManager;
import unnamed.PasswordPolicy;
import unnamed.HttpResponseHandler;
import unnamed.RequestParams;
import unnamed.CameraUtils;

public class AccountSetup extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AccountSetup";



	private EditText mUserIdEditText;
	private EditText mPasswordEditText;
	private EditText mConfirmEditText;
	private EditText mNameEditText;
	private EditText mEmailEditText;

	private Button mInformationButton;
	private Button mTermsOfServiceButton;
	
	private Button mRegisterBtn;

	/**
	 * Single endpoint for the ID check, the email check and registration; the action parameter
	 * tells the requests apart.
	 */
	private final String POST_CONNET_URL = "https://www-eu01.camservice.example/web/account.stw";
	private final String REQUEST_ACTION_KEY = "action";
	private final String REQUEST_USERNAME_KEY = "username";
	private final String REQUEST_MAIL_KEY = "mail";
	private final String REQUEST_PW_KEY = "password";
	private final String REQUEST_CHECK_PW_KEY = "chkPW";
	private final String REQUEST_NAME_KEY = "name";
	private final String REQUEST_NATION_KEY = "nation";

	/**
	 * Value of the action parameter for the ID and email availability checks; registration sends
	 * "new" instead.
	 */
	private final String REQUEST_ACTION_CHECK_VALUE = "check";

	/**
	 * Replies are compared case-insensitively against OK and NOK, but CHKEMAIL is matched exactly.
	 */
	private final String RESPONSE_SUCCESS_CODE = "OK";
	private final String RESPONSE_FAIL_CODE = "NOK";
	private final String RESPONSE_CHKEMAIL_CODE = "CHKEMAIL";


	/**
	 * Set when a button of the success dialog is pressed, so the dialog's dismiss listener skips a
	 * second move to Login.
	 */
	private boolean isClickAccountSuccessDialogButton = false;

	/**
	 * Request codes that route onActivityResult to the matching consent button.
	 */
	private final int REQUEST_TERMS_OF_SERVICE = 100;
	private final int REQUEST_INFORMATION = 101;

	/**
	 * Created in initData; isValueInput relies on it being set and writes its minLength field on
	 * every check.
	 */
	private PasswordPolicy mPrivateKeyCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_register);
		this.initUI();
		// initData has to run here, before the register button can be pressed, because
		// isValueInput uses the policy object it creates.
		this.initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back leaves for the root activity with a request to show login, no wizard, and automatic
		// login switched off.
		Bundle mBundle = new Bundle();
		mBundle.putInt("wizardType", TYPE_WIZARD_NONE);
		mBundle.putBoolean("notAutoLogin", true);
		mBundle.putInt("flag", RootActivity.MOVE_TO_LOGIN);
		moveTo(RootActivity.class, mBundle);
	}

	private void initUI() {
		mUserIdEditText = (EditText) findViewById(R.id.xmlUserIdEditText);
		mUserIdEditText.requestFocus();
		mPasswordEditText = (EditText) findViewById(R.id.xmlPasswordEditText);
		mConfirmEditText = (EditText) findViewById(R.id.xmlConfirmEditText);
		mNameEditText = (EditText) findViewById(R.id.xmlNameEditText);
		mEmailEditText = (EditText) findViewById(R.id.xmlEmailEditText);
		final TextView termsTextView = (TextView) findViewById(R.id.termsOfServiceTextView);
		final TextView informationTextView = (TextView) findViewById(R.id.informationTextView);
		mTermsOfServiceButton = (Button) findViewById(R.id.termsOfServiceButton);
		mInformationButton = (Button) findViewById(R.id.informationCollectionButton);

		// Underlines the whole text of each consent label, from index 0 to its full length, so it
		// reads as a link.
		SpannableString content = new SpannableString(termsTextView.getText().toString());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		
		termsTextView.setText(content);

		SpannableString content2 = new SpannableString(informationTextView.getText().toString());
		content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
		informationTextView.setText(content2);

		// Input filters limit what each field accepts while typing; isValueInput and checkAccount
		// still check lengths and contents.
		mUserIdEditText.setFilters(CameraUtils.alphanumDotFilters);
		mPasswordEditText.setFilters(CameraUtils.passwordFilters);
		mConfirmEditText.setFilters(CameraUtils.passwordFilters);
		mEmailEditText.setFilters(CameraUtils.emailFilters);
		mNameEditText.setFilters(CameraUtils.textFilters);
		
		termsTextView.setOnClickListener(this);
		informationTextView.setOnClickListener(this);
		mTermsOfServiceButton.setOnClickListener(this);
		mInformationButton.setOnClickListener(this);
		
		mRegisterBtn = (Button) findViewById(R.id.xmlRegisterBtn);
		mRegisterBtn.setOnClickListener(this);

		// Mirrors the button's pressed state onto its label so both highlight together; returning
		// false leaves the touch to normal handling, so onClick still fires.
		mTermsOfServiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					termsTextView.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					termsTextView.setPressed(false);
					break;
				}
				return false;
			}
		});
		mInformationButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					informationTextView.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					informationTextView.setPressed(false);
					break;
				}
				return false;
			}
		});

		mUserIdEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}


	private void initData() {
		mPrivateKeyCheck = new PasswordPolicy(getApplicationContext());
	}

	/**
	 * Validates the form in a fixed order and stops at the first problem: ID, password, password
	 * policy, confirmation, name, email, then both consents. Each failure shows a dialog, moves
	 * focus to the offending field where there is one, and returns false; true lets onClick start
	 * the server checks in checkID.
	 */
	private boolean isValueInput() {
		LogManager.onLogStop();
		new StringBuilder("mUserIdEditText.getText() = ").append((Object) mUserIdEditText.getText());
		LogManager.onLogStop();
		// The ID is trimmed before checking, so an ID of only spaces counts as empty.
		String userId = mUserIdEditText.getText().toString().trim();
		if (userId.equals("")) {
			LogManager.onLogStop();
			showDefaultDialog(getString(R.string.Enter_ID),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			mUserIdEditText.requestFocus();
			return false;
		}
		// The ID must be at least 8 characters and contain an ASCII letter; "12345678" fails
		// checkIdValue and falls to the else branch with the 8–14 message. The upper limit of 14
		// is enforced later in checkID.
		if ((userId.length() >= 8) && (checkIdValue(userId))) {	
			// The password is not trimmed here, so leading or trailing spaces count toward its
			// length and toward the match with the confirmation.
			String password =  mPasswordEditText.getText().toString();
			
			if (password.equals("")) {
				showDefaultDialog(getString(R.string.Enter_PW),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});	
			mPasswordEditText.requestFocus();
			return false;	 
			}
			// Passwords shorter than 10 characters are rejected before the policy checks, so a
			// 9-character password never reaches them.
			if(password.length()< 10) {				
				showNotPassThePasswordCheckDialog(getString(R.string.alphanumeric_character_10_14));	
				mPasswordEditText.requestFocus();
			    return false;	
			}

			// Check the password against the policy: length, character groups, same as ID, keyboard order, simple sequence
			PasswordPolicy passwordPolicy = mPrivateKeyCheck;
			// The policy's minLength is overwritten with the score for this password before the
			// bounds are read; a bound of zero or less switches that side of the length check off,
			// and maxLength is raised to minLength when lower so the range is never empty.
			passwordPolicy.minLength = PasswordPolicy.getStrengthScore(password);
			int minLength = passwordPolicy.minLength;
			int maxLength = passwordPolicy.maxLength;
			boolean isLongEnough = minLength <= 0 || password.trim().length() >= minLength;
			if (maxLength < minLength) {
				maxLength = minLength;
			}
			boolean isShortEnough = maxLength <= 0 || password.trim().length() <= maxLength;

			int mPasswordPolicy;
			// Checks run in this order and the first failure picks the code; codes 3 and 5 differ
			// from 2 and 4 only when minLength is 8, and all four map to the same message below.
			if (!(isShortEnough && isLongEnough)) {
				mPasswordPolicy = passwordPolicy.minLength == 8 ? 3 : 2;
			} else if (!PasswordPolicy.hasRequiredCharTypes(password)) {
				mPasswordPolicy = passwordPolicy.minLength == 8 ? 5 : 4;
			} else if (!"false".equals("true") && userId.toLowerCase().equals(password.toLowerCase())) {
				mPasswordPolicy = 8;
			} else if (!PasswordPolicy.hasNoKeyboardPattern(password)) {
				mPasswordPolicy = 7;
			} else if (!passwordPolicy.hasNoRuns(password)) {
				mPasswordPolicy = 6;
			} else {
				mPasswordPolicy = 0;
			}

			// A null message means the password passed every policy check, since code 0 falls to
			// default.
			String policyMessage = null;
			switch (mPasswordPolicy) {
			case 2: // invalid length
			case 3:
			case 4: // too few character groups
			case 5:
				policyMessage = getString(R.string.alphanumeric_character_10_14);
				break;
			case 6:
				policyMessage = getString(R.string.use_not_simple_password);
				break;
			case 7:
				policyMessage = getString(R.string.use_not_qwerty_password);
				break;
			case 8:
				policyMessage = getString(R.string.not_same_id_and_password);
				break;
			case 9:
				policyMessage = getString(R.string.use_not_simple_password);
				break;
			default:
				break;
			}

			if (policyMessage != null) {
				// The dialog title names the failed rule and its body lists all of them.
				showNotPassThePasswordCheckDialog(policyMessage);
				mPasswordEditText.requestFocus();
				return false;
			}

			String confirm = mConfirmEditText.getText().toString();
			if (confirm.equals("")) {
				showDefaultDialog(getString(R.string.Enter_pwd_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				mConfirmEditText.requestFocus();
				return false;
			}
			// Exact comparison, so case and spaces must match.
			if (!password.equals(confirm)) {
				showDefaultDialog(getString(R.string.PW_Do_Not_Match),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				mConfirmEditText.requestFocus();
				return false;
			}
			String name = mNameEditText.getText().toString().trim();
			if (name.equals("")) {
				showDefaultDialog(getString(R.string.Enter_name),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				mNameEditText.requestFocus();
				return false;
			}
			// The email is trimmed; an empty address and a malformed one get different dialogs.
			String email = mEmailEditText.getText().toString().trim();
			if (email.equals("")) {
				showDefaultDialog(getString(R.string.ENTER_EMAIL),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				mEmailEditText.requestFocus();

				return false;
			} else if (!CameraUtils.isValidEmail(email)) {
				showDefaultDialog(getString(R.string.Invalid_Email),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});	
				
				mEmailEditText.requestFocus();

				return false;
			}

			// Selection is set only in onActivityResult, so both the terms and the information
			// screens must have returned RESULT_OK.
			if (!mTermsOfServiceButton.isSelected() || !mInformationButton.isSelected()) {
				showDefaultDialog(getString(R.string.Not_agree_terms),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});				
				
				return false;
			}
			return true;
		} else {
			showDefaultDialog(getString(R.string.alphanumeric_character_8_14), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});	
			
			mUserIdEditText.requestFocus();
			return false;
		}
	}

	/**
	 * Returns true when the ID holds at least one ASCII letter a–z or A–Z; other characters are
	 * ignored, so "user1234" passes and "12345678" does not.
	 */
	private boolean checkIdValue(String id) {

		int nLength = id.length();

		int engCount = 0;

		char tempChar;

		for (int i = 0; i < nLength; i++) {

			tempChar = id.charAt(i);
			if ((('a' <= tempChar) && (tempChar <= 'z'))
					|| (('A' <= tempChar) && (tempChar <= 'Z'))) {
				engCount++;
			} 
		}

		return (engCount > 0);
	}

	@SuppressWarnings("unused")
	private boolean checkPasswordValue(String password) {

		int nLength = password.length();

		int engCount = 0;

		int numCount = 0;

		char tempChar;
		for (int i = 0; i < nLength; i++) {

			tempChar = password.charAt(i);

			if ((('a' <= tempChar) && (tempChar <= 'z'))
					|| (('A' <= tempChar) && (tempChar <= 'Z'))) {
				engCount++;
			} else if (('0' <= tempChar) && (tempChar <= '9')) {
				System.out.println("d"+tempChar);
				numCount++;
			}
		}

		return ((engCount > 0) && (numCount > 0));
	}

	/**
	 * Runs after the server reports the ID as free. It re-checks the trimmed values with
	 * checkAccount and, on code 100, checks that password and confirmation match before moving on
	 * to checkEmail; every other handled code closes the progress dialog and focuses the matching
	 * field.
	 */
	private void callHttpPost() {
		String[] keys = { "UserId", "Password", "Confirm", "Name", "Email", "Country" };
		// Values are trimmed and their positions are checkAccount's index codes: 0 ID, 1 password,
		// 2 confirmation, 3 name, 4 email, 5 a fixed country that is never empty.
		String[] values = { mUserIdEditText.getText().toString().trim(),
				mPasswordEditText.getText().toString().trim(),
				mConfirmEditText.getText().toString().trim(),
				mNameEditText.getText().toString().trim(),
				mEmailEditText.getText().toString().trim(), "Korea" };
		
		int errorCode = checkAccount(values);

		switch (errorCode) {
//		New ID is empty
		case 0: {
			closeProgressDialog();
			mUserIdEditText.requestFocus();
			break;
		}
//		Password is empty
		case 1: {
			closeProgressDialog();
			mPasswordEditText.requestFocus();
			break;
		}
//		Confirm Password is empty
		case 2: {
			closeProgressDialog();
			mConfirmEditText.requestFocus();
			break;
		}
//		Name is empty
		case 3:
			mNameEditText.requestFocus();
			closeProgressDialog();
			break;
//		Mail ID is empty
		case 4: {
			closeProgressDialog();
			mEmailEditText.requestFocus();
			break;
		}
		// Index 5 is the fixed country value, which is never empty, so this case changes neither
		// dialog nor focus.
		case 5:
			break;
		// default is listed before case 100, but Java still sends 100 to its own label; only 200
		// and 201 act here.
		default:
//			Password or confirm password has an invalid length
			switch (errorCode) {
			case 200: {
				closeProgressDialog();
				mPasswordEditText.requestFocus();
				break;
			}
			case 201: {
				closeProgressDialog();
				mConfirmEditText.requestFocus();
				break;
			}
			}
			break;
		// The match uses the trimmed values, so "pass1234word " and "pass1234word" count as equal
		// here.
		case 100: {// Success checkAccount
			if (values[1].equals(values[2])) {
				checkEmail();
			} else {
				// On mismatch both password fields are cleared and focus returns to the first one.
				closeProgressDialog();
				mPasswordEditText.setText("");
				mConfirmEditText.setText("");
				mPasswordEditText.requestFocus();
				showDisagreeDialog();
			}
		}
			break;
		}		
	}

	/**
	 * Requires an untrimmed ID of 8 to 14 characters before asking the server; a 15-character ID
	 * gets the hint dialog and no request is sent.
	 */
	private void checkID() {
		String accountid = mUserIdEditText.getText().toString();

		if (CameraUtils.isBlank(accountid)) {
			showEmptyDialog(getResources().getString(R.string.Enter_ID));
			return;
		} else if (accountid.length() < 8 || accountid.length() > 14) {
			showEmptyDialog(getResources().getString(R.string.ENTER_ID_HINT));
			return;
		} 
		
		HttpRequest http = new HttpRequest();
		RequestParams params = new RequestParams();				
		params.put (REQUEST_ACTION_KEY , REQUEST_ACTION_CHECK_VALUE ) ;
		params.put (REQUEST_USERNAME_KEY , accountid ) ;
		// The progress dialog opened here stays up across the ID check, email check and
		// registration until a handler or callHttpPost closes it.
		showProgressDialog();
		http.send(POST_CONNET_URL, params , checkIdResponseHandler);	
		LogManager.onLogStart();
	}

	/**
	 * Handles the ID-availability reply: what 0 carries the server's text in msg.obj, what 1 is a
	 * failed request, and what 3 is ignored, leaving the progress dialog open.
	 */
	private HttpResponseHandler checkIdResponseHandler = new HttpResponseHandler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {				
			case 0: // success
				String value = String.valueOf(msg.obj);
				// OK means the ID is free and the chain goes on in callHttpPost; NOK means it is
				// taken, so the field is cleared; any other text counts as a server failure.
				if (RESPONSE_SUCCESS_CODE.equalsIgnoreCase(value)) {
					callHttpPost();
				} else if (RESPONSE_FAIL_CODE.equalsIgnoreCase(value)) {
					closeProgressDialog();
					mUserIdEditText.requestFocus();
					mUserIdEditText.setText("");
					showEmptyDialog(getResources().getString(R.string.Used_User_ID));
				} else {
					closeProgressDialog();
					showEmptyDialog(getResources().getString(R.string.Connect_Fail_Server));
				}
				break;
			case 1: // failure
				closeProgressDialog();
				showEmptyDialog(getResources().getString(R.string.Connect_Fail_Server));
				break;

			case 3:
				break;

			}
		}
	};
	
	/**
	 * Checks that the untrimmed email is not empty and asks the server whether it can be used; no
	 * new progress dialog is opened because the one from checkID is still showing.
	 */
	private void checkEmail() {
		String email = mEmailEditText.getText().toString();
		if (email.equals("")) {
			mEmailEditText.requestFocus();
			closeProgressDialog();
			showEmptyDialog(getResources().getString(R.string.Enter_mail));
			return;
		}		
		
		HttpRequest http = new HttpRequest();
		RequestParams params = new RequestParams();
		params.put (REQUEST_ACTION_KEY , REQUEST_ACTION_CHECK_VALUE ) ;
		params.put (REQUEST_MAIL_KEY , email ) ;
		http.send(POST_CONNET_URL, params , checkEmailResponseHandler);	
		LogManager.onLogStart();
	}
	
	/**
	 * Handles the email reply with the same what codes as checkIdResponseHandler; OK leads to
	 * registerAccount with the progress dialog still open.
	 */
	private HttpResponseHandler checkEmailResponseHandler = new HttpResponseHandler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {				
			case 0: // success
				String value = String.valueOf(msg.obj);
				if (RESPONSE_SUCCESS_CODE.equalsIgnoreCase(value)) {
					registerAccount();
				} else if (RESPONSE_CHKEMAIL_CODE.equals(value)) {
					mEmailEditText.requestFocus();
					closeProgressDialog();
					showDefaultDialog(getString(R.string.Invalid_Email),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});	
				} else if (RESPONSE_FAIL_CODE.equalsIgnoreCase(value)) {
					closeProgressDialog();
					mEmailEditText.setText("");
					mEmailEditText.requestFocus();
					showEmptyDialog(getResources().getString(R.string.Used_Email));
				} else {
					closeProgressDialog();
					showEmptyDialog(getResources().getString(R.string.Connect_Fail_Server));
				}
				break;
			case 1: // failure
				closeProgressDialog();
				showEmptyDialog(getResources().getString(R.string.Connect_Fail_Server));
				break;

			case 3:
				break;

			}
		}
	};
	
	
	/**
	 * Sends the registration request; params and values are parallel arrays, so params[i] goes
	 * with values[i], for example "username" with the trimmed ID and "nation" with the fixed
	 * country.
	 */
	private void registerAccount() {
		String[] params = {"action" , "username" , "password" , "chkPW" , "name" , "mail" , "nation" };
		String[] values = {"new" , mUserIdEditText.getText().toString().trim(),
				mPasswordEditText.getText().toString().trim(),
				mConfirmEditText.getText().toString().trim(),
				mNameEditText.getText().toString().trim(),
				mEmailEditText.getText().toString().trim(), "Korea"};
		HttpRequest http = new HttpRequest();

		RequestParams httpParams = new RequestParams();
		for (int i = 0; i < params.length; i++) {
			httpParams.put(params[i], values[i]);
		}		
		http.send(POST_CONNET_URL, httpParams , checkRegisterResponseHandler);	
		LogManager.onLogStart();
	}
	
	/**
	 * Last handler in the chain; it closes the progress dialog for what 0, 1 and 3, and on OK
	 * reads the ID and password back from the fields for the success dialog.
	 */
	private HttpResponseHandler checkRegisterResponseHandler = new HttpResponseHandler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {						
				case 0: // success
					closeProgressDialog();
					String value = String.valueOf(msg.obj);
					if (RESPONSE_SUCCESS_CODE.equalsIgnoreCase(value)) {
						String getID = mUserIdEditText.getText().toString().trim();
						String getPW = mPasswordEditText.getText().toString().trim();
						accountSuccess(getID, getPW);
					} else if (RESPONSE_CHKEMAIL_CODE.equals(value)) {
						mEmailEditText.requestFocus();
						showDefaultDialog(getString(R.string.Invalid_Email),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
						});	
					} else {
						showEmptyDialog(getResources().getString(R.string.Connect_Fail_Server));
					}
					break;
				case 1: // failure
					closeProgressDialog();
					showEmptyDialog(getResources().getString(R.string.Connect_Fail_Server));
					break;
	
				case 3:
					closeProgressDialog();
					break;
	
			}
		}
	};
	
	/**
	 * Shows the registration-complete dialog; both buttons move to Login with the new ID and
	 * password, Next asking for the automatic wizard and Cancel for register-only.
	 */
	private void accountSuccess(String ID, String PW) {
		final String userId = ID;
		final String password = PW;
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetup.this);
		builder.setMessage(getResources().getString(R.string.New_Account_registered));
		
		builder.setNegativeButton(R.string.Next,new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,final int which) {
				dialog.dismiss();
				Bundle mBundle = new Bundle();
				mBundle.putInt("wizardType", TYPE_WIZARD_AUTO);
				mBundle.putString("wizardId", userId);
				mBundle.putString("wizardPassword", password);
				moveTo(Login.class, mBundle);
				isClickAccountSuccessDialogButton = true;
			}
		});

		builder.setPositiveButton(R.string.Cancel,new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				Bundle mBundle = new Bundle();
				mBundle.putInt("wizardType", TYPE_WIZARD_REGISTER_ONLY);
				mBundle.putString("wizardId", userId);
				mBundle.putString("wizardPassword", password);
				moveTo(Login.class, mBundle);
				isClickAccountSuccessDialogButton = true;
			}
		});

		AlertDialog dialog = builder.create();
		// A dismissal without a button press, such as Back, still moves to Login as register-only;
		// the flag stops this listener from moving a second time after a button press.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isClickAccountSuccessDialogButton){
					dialog.dismiss();
					Bundle mBundle = new Bundle();
					mBundle.putInt("wizardType", TYPE_WIZARD_REGISTER_ONLY);
					mBundle.putString("wizardId", userId);
					mBundle.putString("wizardPassword", password);
					moveTo(Login.class, mBundle);
				}
			}
		});
		dialog.show();			
		// Reset after show so each new success dialog starts as not clicked.
		isClickAccountSuccessDialogButton = false;
	}


	private int checkAccount(String[] str) {
		int i = 0;
		for (i = 0; i < str.length; i++) {
			if (str[i].equals("")) {
				closeProgressDialog();
				showEmptyDialog(i);
				return i;
			}
			
			else if( (i ==1 || i ==2)&&(str[i].length() < 8 || str[i].length()>14)  ){
				if(i==1){
					return 200;
				}else if(i==2){
					return 201;
				}
			}

			else if (i == str.length - 1) {
				return 100;
			}
		} 
		// Reached only for an empty array, since for any other array the loop returns by its last
		// element.
		closeProgressDialog();
		showEmptyDialog(i);
		return i;
	}

	/**
	 * Labels and their buttons open the same screen; the filter extra selects terms (0) or
	 * information collection (1), and the request code decides which button onActivityResult
	 * updates. Register runs local validation and only then the server chain from checkID.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.termsOfServiceTextView:
		case R.id.termsOfServiceButton:
			bundle.putInt("filter", 0);
			intent.setClass(getApplicationContext(), TermsOfServiceActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent,REQUEST_TERMS_OF_SERVICE);
			break;
		case R.id.informationTextView:
		case R.id.informationCollectionButton:
			bundle.putInt("filter", 1);
			intent.setClass(getApplicationContext(), TermsOfServiceActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_INFORMATION);
			break;
		case R.id.xmlRegisterBtn:
			if(isValueInput()) {
				checkID();
			}			
			break;
		}
	}	

	/**
	 * Maps a checkAccount index to its message; index 2, an empty confirmation, reuses the
	 * mismatch message, and any other index leaves the message empty.
	 */
	private void showEmptyDialog(int index) {
		TextView textView;
		String title = "";

		switch (index) {
		case 0: // Enter ID center
			title = getResources().getString(R.string.Enter_ID);
			break;
		case 1: // Input Password center
			title = getResources().getString(R.string.Enter_PW);
			break;
		case 2: // Confirm Password center
			title = getResources().getString(R.string.PW_Do_Not_Match);
			break;
		case 3: // Enter NAME center
			title = getResources().getString(R.string.Enter_name);
			break;
		case 4: // Enter MAIL center
			title = getResources().getString(R.string.Enter_mail);
			break;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(AccountSetup.this);
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		alert.setMessage(title)
				.setPositiveButton(
						R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
		
		// The message view is looked up after show(), once the dialog's layout exists, and its
		// text is centered.
		textView = (TextView) alertDialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);		
	}

	private void showEmptyDialog(String string) {
		TextView textView;
		AlertDialog.Builder alert = new AlertDialog.Builder(AccountSetup.this);
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		alert.setMessage(string).setPositiveButton(R.string.OK,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();

		textView = (TextView) alertDialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);	
	}
	
	/**
	 * The failed rule becomes the title, narrowed to 70% width by the ScaleXSpan, while the body
	 * always lists all four password rules, each after a dash; the message text is set to size 15
	 * only if its view is found.
	 */
	private void showNotPassThePasswordCheckDialog(String  string) {
				
		SpannableStringBuilder builder = new SpannableStringBuilder(string);
	    builder.setSpan(new ScaleXSpan(0.7f), 0, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);		
	    AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
	    TextView tv = new TextView(this);
	    tv.setTextAppearance(this, android.R.style.TextAppearance_DialogWindowTitle);
	    tv.setText(builder);
	    builderSingle.setCustomTitle(tv);
	    builderSingle.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	    
	    	@Override
	    	public void onClick(DialogInterface dialog,int which) {
	    	}
	    });
	    builderSingle.setMessage("-"+getString(R.string.alphanumeric_character_10_14)+"\n"+
	   "-"+ getString(R.string.not_same_id_and_password)+"\n"+
				 "-"+ getString(R.string.use_not_qwerty_password)+"\n"+
				 "-"+ getString(R.string.use_not_simple_password));
	    
	    AlertDialog alertDialog = builderSingle.create();
	    alertDialog.show();

	 
	    TextView textView = (TextView)alertDialog.findViewById(android.R.id.message);
	    if(textView != null){
	        textView.setTextSize(15);
	    }
	}

	/**
	 * Shown from callHttpPost when the trimmed password and confirmation differ.
	 */
	private void showDisagreeDialog() {
		TextView textView;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		alert.setMessage(getResources().getString(R.string.PW_Do_Not_Match))
				.setPositiveButton(
						R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();

		textView = (TextView) alertDialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		new StringBuilder("onActivityResult requestCode = ").append(requestCode).append("  ,resultCode = ").append(resultCode);
		LogManager.onLogStart();

		// RESULT_OK selects the button and any other result, a cancelled screen included, clears
		// it, so backing out of a screen withdraws an earlier consent.
		boolean isChecked = false;
		if(resultCode == RESULT_OK){
			isChecked = true;
		}else{
			isChecked = false;
		}

		switch (requestCode) {
		case REQUEST_TERMS_OF_SERVICE:			
			mTermsOfServiceButton.setSelected(isChecked);
			break;
		case REQUEST_INFORMATION:
			mInformationButton.setSelected(isChecked);
			break;
		default:			
			break;
		}
	}


}
