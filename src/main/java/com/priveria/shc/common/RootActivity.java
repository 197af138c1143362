/*
 * Routes incoming intents to the next screen. On creation and on each new intent it reads an
 * integer flag extra and removes it, then moves to Login, CameraHome or a popup-driven target, or
 * finishes when no flag is given. For the camera-home route it checks a stored login status. For
 * notification launches it also checks the activity class of the context held by XmppControl,
 * sending users who came from pre-login screens to Login. It also measures and caches the status
 * bar height once, and offers a process-wide one-time load of the media-stream native library.
 */
package com.priveria.shc.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.priveria.shc.constant.Information;
import com.priveria.shc.main.intro.Intro;
import com.priveria.shc.main.login.FindAccount;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.member.AcceptingTerms;
import com.priveria.shc.main.member.AccountIntro;
import com.priveria.shc.main.member.AccountSetup;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.xmpp.XmppService;

import unnamed.CameraUtils;
import unnamed.LogManager;
import unnamed.RosterManager;
import unnamed.UserPrefs;
import unnamed.XmppControl;

public class RootActivity extends BaseActivity {

	public static final String TAG = RootActivity.class.getSimpleName();

	private static final int FALSE = 0;
	public static final int MOVE_TO_LOGIN = 100;
	public static final int MOVE_TO_CAMERA_HOME = 103;
	public static final int EXIT = -102;
	public static final int NONE = -101;

	public static final String FLAG = "flag";
	public static final String FROM_NOTIFICATION = "notification";

	private XmppControl mXmppControl = null;


	private static boolean isLoadMediaStreamLibrary = false;

	/**
	 * Screens that come before sign-in; a notification tap arriving while one of these was active
	 * goes to Login rather than CameraHome.
	 */
	private Class<?>[] NOT_LOGIN_CLASS = {
			XmppService.class,
			Intro.class,
			RootActivity.class,
			Login.class,
			AcceptingTerms.class,
			AccountIntro.class,
			AccountSetup.class,
			FindAccount.class};

	/**
	 * Loads the media-stream SWIG library (libmediastream.so) once per process; MediaStreamJNI
	 * needs it before its first call.
	 */
	public static synchronized void setMediaStreamLibrary() {
		// Synchronized together with the flag so concurrent callers cannot load the library twice.
		if (!isLoadMediaStreamLibrary) {
			System.loadLibrary("mediastream");
			isLoadMediaStreamLibrary = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (mXmppControl == null) {
			mXmppControl = XmppControl.getInstance();
		}

		checkBundle();

		setStatusBarHeight();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The new intent is stored before checkBundle runs, because checkBundle reads getIntent()
		// and would otherwise see the intent that started the activity.
		setIntent(intent);
		super.onNewIntent(intent);

		if (mXmppControl == null) {
			mXmppControl = XmppControl.getInstance();
		}

		checkBundle();
	}

	private void checkBundle() {
		Intent intent = getIntent();
		// A missing flag defaults to EXIT, so launching without one finishes the activity; the
		// flag is removed so a later pass over the same intent does not repeat the navigation.
		int flag = intent.getIntExtra(FLAG, EXIT);
		intent.removeExtra(FLAG);
		setIntent(intent);

		Bundle extra = intent.getExtras();

		new StringBuilder("DESAVDV is task on roog activity? ").append(isTaskRoot());
		LogManager.debug();

		switch (flag) {
			case MOVE_TO_LOGIN:
				moveTo(Login.class, extra);

				break;
			case MOVE_TO_CAMERA_HOME:

				// Login status comes from the SAVE_XMPP_SERVICE preferences and is false when
				// never stored.
				boolean isLoginUser =
						getSharedPreferences(Information.DataStore.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE).getBoolean(Information.DataStore.LOGIN_USER_STATUS.name(), false);
				"MOVE_TO_CAMERA_HOME status = ".concat(String.valueOf(isLoginUser));
				LogManager.debug();

				if (isLoginUser) {
					if (extra != null) {
						String jid = extra.getString("JID");
						// The key is looked up by the bare JID, and only a non-blank key is added
						// to the extras forwarded to CameraHome.
						String privateKey = UserPrefs.getPrivateKeyValue(this, RosterManager.getBareJid(jid));
						if(!CameraUtils.isBlank(privateKey)) {
							// Key 존재하는 경우 Key 데이터 저장
							extra.putString("privateKey", privateKey);
						}
					}
					moveTo(CameraHome.class, extra);
				} else {
					boolean isGotoLogin = false;
					if (intent.getBooleanExtra(FROM_NOTIFICATION, false)) {
						// When the held context is this routing activity itself, the host context
						// decides the origin; with no host context the user is sent to Login.
						String cls = XmppControl.getInstance().context.getClass().getSimpleName();
						String fromClass = cls;
						if (cls.equals(RootActivity.class.getSimpleName())) {
							if (XmppControl.getInstance().hostContext != null) {
								fromClass = XmppControl.getInstance().hostContext.getClass().getSimpleName();
							} else {
								fromClass = null;
								isGotoLogin = true;
							}
						}

						"MOVE_TO_CAMERA_HOME fromClass = ".concat(String.valueOf(fromClass));
						LogManager.debug();

						if (fromClass != null) {
							// Matching is by simple class name, so a fromClass of "Intro", for
							// example, selects Login.
							for (final Class<?> className : NOT_LOGIN_CLASS) {
								if (className.getSimpleName().equals(fromClass)) {
									isGotoLogin = true;
									break;
								}

							}
						}
					}

					"MOVE_TO_CAMERA_HOME isGotoLogin = ".concat(String.valueOf(isGotoLogin));
					LogManager.debug();
					if (isGotoLogin) {
						moveTo(Login.class, extra);
					} else {
						moveTo(CameraHome.class, extra);
					}
				}
				break;

			// Flags 0 and 4 are forwarded unchanged, together with the JID extra, under a
			// translucent theme.
			case 0:
			case 4:
				setTheme(android.R.style.Theme_Translucent);
				String jid = getIntent().getStringExtra("JID");
				moveFromPopupTo(flag, jid);
				break;

			case EXIT: {

				if (isTaskRoot()) {
					finish();
				} else {
					finish();
				}

			}
			break;

		}

		intent.putExtras(new Bundle());
		setIntent(intent);
	}

	private Rect getWindowRect() {
		Rect windowRect = new Rect();
		Window window = getWindow();
		View decorView = window.getDecorView();
		decorView.getWindowVisibleDisplayFrame(windowRect);

		return windowRect;
	}

	private void setStatusBarHeight() {
		Context context = getApplicationContext();
		int statusBarHeight = UserPrefs.getStatusBarHeight(context);
		"getStatusBarHeight ".concat(String.valueOf(statusBarHeight));
		LogManager.debug();
		// -1 marks a height not yet stored; any other value is reused and nothing is measured.
		if (statusBarHeight != -1) {
			return;
		}

		// The height is measured 700 ms later from the top of the window's visible display frame,
		// after the decor view has been laid out, and saved through UserPrefs.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				int statusBarHeight = getWindowRect().top;
				UserPrefs.setStatusBarHeight(getApplicationContext(), statusBarHeight);
				"setStatusBarHeight ".concat(String.valueOf(statusBarHeight));
				LogManager.debug();
			}
		}, 700);
	}

	@Override
	public void moveFromPopupTo(int event, String jid) {
		new StringBuilder("moveTo event = ").append(event).append(", jid = ").append(jid);
		LogManager.info();
		super.moveFromPopupTo(event, jid);
	}

}
