/*
 * Shows the intro layout and then opens RootActivity in login mode, either when NoticeManager
 * reports a successful notice request or when a 3-second timeout fires. onCreate writes
 * STOP_SERVICE as false into the SAVE_XMPP_SERVICE preferences and builds a main-thread handler
 * and one navigation runnable. onResume arms the timeout, registers this activity as the notice
 * listener and sends the request. Both paths post that same runnable, and onPause removes any
 * pending post of it.
 */
package com.priveria.shc.main.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.constant.Information;
import com.jallatec.smartcam.R;

import unnamed.NoticeListeners;
import unnamed.NoticeManager;
import unnamed.TimeoutListener;

/**
* Intro 인트로 액티비티
*********************************************
* @see com.priveria.shc.common.BaseActivity
*************************************************
*/
public class Intro extends BaseActivity implements NoticeListeners.HttpListener {
	private static final String TAG = "Intro";

	/**
	 * Created in initialize; the timeout callback and the success callback both check it for null
	 * before posting.
	 */
	private Handler mHandler = null;
	/**
	 * The single navigation step shared by the timeout path and the success path, so either one
	 * leads to the same screen change.
	 */
	private Runnable mRunnable = null;

	/* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		initData();
		// Mode 0 is Context.MODE_PRIVATE; commit writes the flag synchronously before initialize
		// runs.
		SharedPreferences.Editor editor = getSharedPreferences(Information.DataStore.SAVE_XMPP_SERVICE.name(), 0).edit();
		editor.putBoolean(Information.DataStore.STOP_SERVICE.name(), false);
		editor.commit();
		initialize();
	}

	private void initData() {
	}

	/**
	 * <pre>
	 * 초기화
	 * 1. 핸들러 및 러너블 구현을 설정
	 * </pre>
	 */
	private void initialize() {
	    // Created during onCreate, so it is bound to the main looper and posted runnables run on
	    // the UI thread.
	    mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// finish comes first so the intro is not left on the back stack;
				// overridePendingTransition then applies the fade to this switch.
				finish();
				Intent i = new Intent(Intro.this, RootActivity.class);
				i.putExtra("flag", RootActivity.MOVE_TO_LOGIN);
				startActivity(i);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		};
	}

	/*
     * (non-Javadoc)
     * @see com.priveria.shc.common.BaseActivity#onResume()
     */
	@Override
	public void onResume() {
		super.onResume();

		final NoticeManager mNoticeManager = NoticeManager.getInstance(getApplicationContext());
		// Armed again on every resume, so returning to the screen restarts the 3000 ms wait.
		startTimeOutCheck(3000, new TimeoutListener() {
		    @Override
		    public void onTimeOut() {
		    	// The listener is detached before navigating on timeout.
		    	mNoticeManager.httpListener = null;
		        if (mHandler != null) {
                    mHandler.post(mRunnable);
                }
		    }
		});

		// The listener is set before the request is sent so that a reply can reach
		// onSuccessHttpComunication.
		mNoticeManager.httpListener = this;
		mNoticeManager.requestNotice();
		mNoticeManager.autoShow = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see com.priveria.shc.common.BaseActivity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mHandler != null) {
            // Drops a pending post of mRunnable so no navigation happens while paused; the next
            // onResume starts a new timeout.
            mHandler.removeCallbacks(mRunnable);
        }
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    public void onSuccessHttpComunication() {
        // With 400 left, the timeout is stopped and navigation is posted after 600 ms; with 1500
        // left, it is stopped and navigation is posted at once.
        int remainTime = getTimeoutThreadRemainTime();

        if (mHandler != null) {
            if (remainTime < 1000) {
                // Stopped before posting so the timeout cannot also trigger navigation.
                stopTimeOut();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopTimeOut();
                        mHandler.post(mRunnable);
                    }
                }, 1000 - remainTime);
            }
            else {
                stopTimeOut();
                mHandler.post(mRunnable);
            }
        }
    }
}
