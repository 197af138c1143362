/*
 * Lets a user recover a forgotten ID or password by email. An intent extra picks the mode, which
 * sets the title, the visible fields and the request action. Pressing Send runs checkInfo and then
 * the local email pattern. It then shows a progress dialog and posts the fields to the account
 * endpoint. findResponseHandler closes the dialog and turns the server's reply into a message
 * dialog, and every validation failure is also reported through showEmptyDialog.
 */
package com.priveria.shc.main.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.jallatec.smartcam.R;

import java.util.regex.Pattern;

import unnamed.CameraUtils;
import unnamed.HttpRequest;
import unnamed.HttpResponseHandler;
import unnamed.LogManager;
import unnamed.RequestParams;

public class FindAccount extends BaseActivity {
	private static final String TAG = FindAccount.class.getSimpleName();

	public static final int TYPE_FIND_ID = 0;
	public static final int TYPE_FIND_PW = 1;
	public static final String EXTRAS_FIND_TYPE = "FIND_TYPE";
	/**
	 * Both modes post to this one endpoint; only the action value and the fields sent differ.
	 */
	private final String POST_CONNET_URL              = "https://cloud.example/web/account.stw";
	private final String REQUEST_PARAM_KEY_ACTION    = "action";
	private final String REQUEST_PARAM_KEY_NAME      = "name";
	private final String REQUEST_PARAM_KEY_MAIL      = "mail";
	private final String REQUEST_PARAM_KEY_USERNAME  = "username";

	private final String FIND_ID_PARAM_VALUE_ACTION  = "findname";
	private final String FIND_PW_PARAM_VALUE_ACTION  = "findpw";
	private InputMethodManager imm = null;

	private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
	 		"\\@" +
	 		"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
	 		"(" +
	 		"\\." +
	 		"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
	 		")+"
		);

	public FindAccount() {
	}

	private int mType;
	private TextView mExplainText = null;
	private TextView mFindText = null;
	private TextView mEmailText = null;
	private EditText mFindEditText = null;
	private EditText mEmailEditText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_account);

		Intent intent = getIntent();
		// A missing extra falls back to find-ID mode.
		mType = intent.getIntExtra(EXTRAS_FIND_TYPE, TYPE_FIND_ID);
		customTitleBar(mType);

		init(mType);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back goes to RootActivity with the login flag set and auto login turned off, rather than
		// just finishing.
		Bundle bundle = new Bundle();
		bundle.putInt("wizardType", TYPE_WIZARD_NONE);
		bundle.putBoolean("notAutoLogin", true);
		bundle.putInt("flag", RootActivity.MOVE_TO_LOGIN);
		moveTo(RootActivity.class, bundle);
	}

	public void customTitleBar(int type) {
		setTitle((type == TYPE_FIND_ID) ? R.string.Find_ID : R.string.Find_PW);
	}

	private void init(int type) {
		mFindText = (TextView) findViewById(R.id.xmlFindText);
		mEmailText = (TextView) findViewById(R.id.xmlEmailText);
		mExplainText = (TextView) findViewById(R.id.explainText);
		mFindEditText = (EditText) findViewById(R.id.xmlFindEditText);
		mFindEditText.setPrivateImeOptions("defaultInputmode=english;");
		mEmailEditText = (EditText) findViewById(R.id.xmlEmailEditText);
		Button sendButton = (Button) findViewById(R.id.xmlSendBtn);
		mEmailEditText.setHint(R.string.hint_email_example);

		// Find-ID mode hides the ID label and field, so only the email is entered and the ID read
		// later is empty.
		if (type == TYPE_FIND_ID) {
			mExplainText.setText(R.string.input_register_email);
			mFindText.setVisibility(View.GONE);
			mFindEditText.setVisibility(View.GONE);
		} else {
			mExplainText.setText(R.string.input_register_id_email);
			mFindEditText.setHint(R.string.ID_Hint);
			mFindEditText.setFilters(CameraUtils.alphanumDotFilters);
			mFindText.setText(R.string.Id);
		}

		mEmailText.setText(R.string.Email);
		sendButton.setText(R.string.Send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// checkInfo has already shown a dialog when it returns null, so nothing more is
				// done here.
				String[] infos = checkInfo(type);
				if( infos != null ) {
					String id    = infos[0].trim();
					String email = infos[1].trim();
					// A second email check using EMAIL_ADDRESS_PATTERN, run after the CameraUtils
					// check inside checkInfo.
					if( isValidEmailAddress(email) ) {
						HttpRequest request = new HttpRequest();
						RequestParams params = new RequestParams();
						showProgressDialog();
						// Password mode sends the username and the email, while ID mode sends only
						// the email; both replies go to findResponseHandler.
						if(type != TYPE_FIND_ID) {
							params.put(REQUEST_PARAM_KEY_ACTION, FIND_PW_PARAM_VALUE_ACTION);
							params.put(REQUEST_PARAM_KEY_USERNAME, id);
							params.put(REQUEST_PARAM_KEY_MAIL, email);
							LogManager.onLogStart();
							request.send(POST_CONNET_URL, params, findResponseHandler);
						} else {
							params.put(REQUEST_PARAM_KEY_ACTION, FIND_ID_PARAM_VALUE_ACTION);
							params.put(REQUEST_PARAM_KEY_MAIL, email);
							LogManager.onLogStart();
							request.send(POST_CONNET_URL, params, findResponseHandler);
						}
					} else {
						mEmailEditText.requestFocus();
						showEmptyDialog(getResources().getString(R.string.Invalid_Email));
					}
				}
			}
		});

		showKeypad();
	}

	private void showKeypad() {
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		
		// Waits 200 ms before asking for the keyboard. It then targets the ID field when that is
		// visible (password mode), or else the email field.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (imm != null) {
					if (mFindEditText != null && mFindEditText.getVisibility() == View.VISIBLE) {
						imm.showSoftInput(mFindEditText, 1);
					} else {
						if(mEmailEditText != null && mEmailEditText.getVisibility() == View.VISIBLE) {
							imm.showSoftInput(mEmailEditText, 1);
						}
					}
				}
			}
		}, 200);
	}

	private String[] checkInfo(int type) {
		String[] infos = null;
		// Both values are trimmed. The array, with the ID at index 0 and the email at index 1, is
		// returned only when every check for the mode passes.
		String id = mFindEditText.getText().toString().trim();
		String email = mEmailEditText.getText().toString().trim();
		infos = new String[2];
		infos[0] = id;
		infos[1] = email;
		
		// Password mode checks in this order: empty ID, ID shorter than 8 characters, empty email,
		// then CameraUtils.isValidEmail. A 7-character ID such as "abc1234" stops at the length
		// check.
		if(type != TYPE_FIND_ID) {
			if(!id.equals("")) {
				if(id.length() < 8) {
					mFindEditText.requestFocus();
					showEmptyDialog(getResources().getString(R.string.ENTER_ID_HINT));
					return null;
				}
				if(!email.equals("")){
					if(!CameraUtils.isValidEmail(email)) {
						showEmptyDialog(getResources().getString(R.string.Invalid_Email));
						return null;
					}
				} else {
					mEmailEditText.requestFocus();
					showEmptyDialog(getResources().getString(R.string.Enter_mail));
					return null;
				}
			} else {
				mFindEditText.requestFocus();
				showEmptyDialog(getResources().getString(R.string.ID_Hint));
				return null;
			}
		} else {
			if(!email.equals("")) {
				if(!CameraUtils.isValidEmail(email)) {
					mEmailEditText.requestFocus();
					showEmptyDialog(getResources().getString(R.string.Invalid_Email));
					return null;
				}
			} else {
				mEmailEditText.requestFocus();
				showEmptyDialog(getResources().getString(R.string.Enter_mail));
				return null;
			}
		}
		return infos;
	}
	
	private HttpResponseHandler findResponseHandler = new HttpResponseHandler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				closeProgressDialog();
				// String.valueOf turns a null obj into "null", which falls through to the
				// connection-failure message.
				String result = String.valueOf(msg.obj).trim();
				if (result.equals("OK")) {
					showEmptyDialog(getResources().getString(R.string.Email_sent_success));
					// After a successful password request, the stored login count for the entered
					// ID is cleared.
					if (mType == TYPE_FIND_PW && mLoginManager != null) {
						mLoginManager.deleteLoginCount(mFindEditText.getText().toString().trim());
					}
				} else if (result.equals("FINDUSER")) {
					showEmptyDialog(getString(R.string.un_authorized_id));
				} else if (result.equals("FINDPW")) {
					showEmptyDialog(getString(R.string.un_authorized_pw));
				} else {
					showEmptyDialog(getResources().getString(R.string.Connect_Fail_Server));
				}
				break;
			case 1:
				closeProgressDialog();
				showEmptyDialog(getString(R.string.Email_sent_fail));
				break;
			// Code 2 does nothing and leaves the progress dialog open; code 3 only closes it.
			case 2:
				break;
			case 3:
				closeProgressDialog();
				break;
			}
		}
	};

	private void showEmptyDialog(String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Both listeners are empty, so the dialog simply closes.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setMessage(string).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		// The message view is looked up after show() and then centered.
		TextView tv = (TextView) alert.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER);
	}

	private boolean isValidEmailAddress(String email) {
		java.util.regex.Matcher m = EMAIL_ADDRESS_PATTERN.matcher(email);
		// matches() requires the whole string to fit the pattern, not just a substring.
		return m.matches();
	}
}
