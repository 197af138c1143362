/*
 * Shows a pop-up dialog for an incoming camera event that wakes the screen and appears over the
 * lock screen. onCreate and onNewIntent both read the camera JID, status, date and type from the
 * intent extras, then rebuild the dialog; without a JID or a roster entry the activity just
 * finishes. Detection and Request events offer Live and Event buttons that dismiss the pop-up and
 * hand the camera to the shared EventNotifier, either queued until unlock or directly. The
 * notifier's isAlive flag is raised on start, resume and new intents and cleared on pause and
 * back. The dialog field holds the one dialog currently shown, dismissed on back, stop, leaving,
 * or before a replacement is shown.
 */
package com.priveria.shc.main.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.data.RosterInfo;
import com.jallatec.smartcam.R;

import unnamed.CodedText;
import unnamed.EventNotifier;
import unnamed.LogManager;
import unnamed.CameraUtils;
import unnamed.RosterManager;

public class PushAlert extends Activity {

	private static final String TAG = PushAlert.class.getSimpleName();

	private String jid = null;
	private RosterInfo roster = null;
	private String eventStatus = null;
	private String eventDate = null;
	private String eventType = null;
	private AlertDialog dialog = null;
	private RosterManager rosterManager = null;
	private EventNotifier notifier = null;
	private Context hostContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_alert);

		// Lets the pop-up switch the display on, show above the keyguard and keep the screen lit
		// while it is visible.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		hostContext = this;
		notifier = EventNotifier.getInstance();
		rosterManager = RosterManager.getInstance();

		notifier.isAlive = true;

		boolean isBackground = getIntent().getBooleanExtra(
				"eventbackground", false);
		// Black when launched from the background or while the device is locked, otherwise
		// transparent so the screen behind shows through around the dialog.
		boolean lockedKeyGuard  = CameraUtils.isKeyguardLocked(hostContext);
		
		LinearLayout bg = (LinearLayout) findViewById(R.id.popup_background);
		if (isBackground || lockedKeyGuard) {
			bg.setBackgroundColor(Color.BLACK);
		} else {
			bg.setBackgroundColor(Color.TRANSPARENT);
		}

		Intent intent = getIntent();
		readEventExtras(intent);
		showEventDialog();
	}

	@Override
	protected void onResume() {
		notifier.isAlive = true;
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		notifier.isAlive = true;
		LogManager.onLogStart();

		boolean isBackground = intent.getBooleanExtra("eventbackground", false);
		LinearLayout bg = (LinearLayout) findViewById(R.id.popup_background);
		// A new intent can only switch the background to black, never back to transparent, so a
		// pop-up that started black stays black.
		if (isBackground) {
			bg.setBackgroundColor(Color.BLACK);
		}
		readEventExtras(intent);
		showEventDialog();
	}

	/**
	 * Overwrites the event fields on every call, so a new intent replaces the previous event
	 * entirely.
	 */
	private void readEventExtras(Intent intent) {
		Bundle extra = intent.getExtras();
		jid = extra.getString("JID");
		roster = rosterManager.getRosterInfo(jid);
		eventStatus = extra.getString("eventStatus");
		eventDate = extra.getString("eventDate");
		eventType = extra.getString("eventType");

		new StringBuilder().append("PushAlert JID  ==> ").append(jid);
		LogManager.onLogStart();

		new StringBuilder().append(
				"PushAlert mEventStatus  ==> ").append(eventStatus);
		LogManager.onLogStart();

		new StringBuilder().append(
				"PushAlert mEventDate  ==> ").append(eventDate);
		LogManager.onLogStart();

		new StringBuilder().append(
				"PushAlert mEventType  ==> ").append(eventType);
		LogManager.onLogStart();
	}

	private void showEventDialog() {
		// An empty JID or a camera unknown to the roster ends the activity without any dialog.
		if (CameraUtils.isBlank(jid) || roster == null) {
			finish();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(PushAlert.this);
		LayoutInflater inflaterTitle = getLayoutInflater();
		View view = inflaterTitle.inflate(R.layout.push_dialog_title, null);
		TextView textViewTitle = (TextView) view.findViewById(R.id.title);
		textViewTitle.setText(eventStatus);

		builder.setCustomTitle(view);

		// Message is the camera nickname between dashes with the date on the next line, e.g. "-
		// Porch -" then the event date.
		builder.setMessage(String.format("- %s -\n%s", roster.getNickName(),
				eventDate));

		// Detection and Request get Live and Event buttons, the six error types get a single OK,
		// and any other type gets a dialog with no buttons and no cancel listener.
		if (eventType.equals("Detection")
				|| eventType.equals("Request")) {
			builder.setPositiveButton(R.string.Live,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							new StringBuilder("TYPE_EVENT_DETECTION Live = ").append(jid);
							LogManager.onLogStart();
							// Closes the dialog and the activity before handing off, so the pop-up
							// is gone when the target screen opens.
							PushAlert.this.onBackPressed();
							// While locked, the event is queued as a CodedText and the notifier's
							// user-present receiver is registered; unlocked, the notifier moves on
							// at once. Live passes 0, Event below passes 4.
							if (CameraUtils.isKeyguardLocked(PushAlert.this)) {
								CodedText value = new CodedText(0, jid);

								notifier.addPopupEvent(value);
								notifier.registerUserPresentReceiver();
							} else {
								notifier.moveToPopupEvent(0, jid);
							}
						}
					})
					.setNegativeButton(R.string.Event,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									new StringBuilder("TYPE_EVENT_DETECTION Event = ")
											.append(jid);
									LogManager.onLogStart();
									PushAlert.this.onBackPressed();

									if (CameraUtils.isKeyguardLocked(hostContext)) {
										// Keyguard_locked
										CodedText value = new CodedText(4, jid);

										notifier.addPopupEvent(value);
										notifier.registerUserPresentReceiver();
									} else {
										notifier.moveToPopupEvent(4, jid);
									}
								}
							})
					.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							LogManager.onLogStop();
							PushAlert.this.onBackPressed();
						}
					});

		} else if (eventType.equals("Insufficient")
				|| eventType.equals("SD error")
				|| eventType.equals("StorageFull")
				|| eventType
						.equals("AuthenticationFailure")
				|| eventType.equals("Timeout")
				|| eventType.equals("NetworkError")) {
			builder.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							PushAlert.this.onBackPressed();
						}
					})
					.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							PushAlert.this.onBackPressed();
						}
					});
		}

		// Dismisses a dialog left from an earlier intent so repeated events do not stack dialogs.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

		}
		// The field only takes the new dialog once show succeeds; any failure is printed and the
		// old reference stays.
		try {
			AlertDialog newDialog = builder.create();
			newDialog.show();
			// The message view exists only after show(), which is why centring happens here.
			TextView messageText = (TextView) newDialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			dialog = newDialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on every pause, so the flag is true only while this activity is in the
		// foreground.
		notifier.isAlive = false;
	}

	@Override
	public void onBackPressed() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		notifier.isAlive = false;
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		finish();
	}

	@Override
	protected void onStart() {
		notifier.isAlive = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The dialog is not rebuilt in onStart, so after a stop the activity stays without a
		// dialog until another intent arrives.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		super.onStop();
	}
}
