/*
 * Base fragment for wizard pages. It keeps a model name, private key, JID and wizard type that the
 * host sets through setters, and forwards paging and timeout requests to an ActivityCallback.
 * Every forwarding method does nothing until setActivityCallback has supplied a callback.
 */
package com.elvodex.test;

import android.support.v4.app.Fragment;

import unnamed.ActivityCallback;
import unnamed.CameraUtils;
import unnamed.TimeoutListener;

public class BaseWizardFragment extends Fragment {

	protected ActivityCallback mCallback;	/** Activity callback */

	protected int mWizardType = 0;
	protected String mModelName;
	protected String mPrivateKey;
	protected String mJid;

	public void setActivityCallback(ActivityCallback cb) {
		mCallback = cb;
	}

	/**
	 * True only when CameraUtils.isSnhBnModel accepts mModelName.
	 */
	public boolean is6xxxModel() {
		boolean result = false;
		if(CameraUtils.isSnhBnModel(mModelName)== true){

			result = true;
		}
		return result;
	}

	public void setModelName(String name) {
		mModelName = name;
	}

	public void setPrivateKey(String key) {
		mPrivateKey = key;
	}

	public void setJid(String jid) {
		mJid = jid;
	}

	public void setWizardType(int type) {
		mWizardType = type;
	}

	/**
	 * Called when the page becomes visible; empty here so that subclasses can override it.
	 */
	public void onShowView() {
	}

	/**
	 * Stops the running timeout before moving on, so a pending timeout cannot fire for the page
	 * being left.
	 */
	protected void nextStep() {
		if (mCallback != null) {
			mCallback.stopTimeOut();
			mCallback.setFragmentNextPage();
		}
	}

	protected void stopTimeOut() {
		if (mCallback != null) {
			mCallback.stopTimeOut();
		}
	}


	protected void startTimeOutCheck(TimeoutListener handler) {
		if (mCallback != null) {
			mCallback.startTimeOutCheck(handler);
		}
	}

	protected void startTimeOutCheck(int delay, TimeoutListener handler) {
		if (mCallback != null) {
			mCallback.startTimeOutCheck(delay, handler);
		}
	}

}
