package com.priveria.shc.main.wizard;

import android.support.v4.app.Fragment;

import unnamed.ActivityCallback;
import unnamed.CameraUtils;
import unnamed.TimeoutListener;
import unnamed.WizardView;

/**
 * 기본 fragment class
 */
public class BaseWizardFragment extends Fragment implements WizardView{
    protected String mModelName; // model name
    protected String mJid; // jid
    protected String mPrivateKey; // IPCAM private key
    protected int mWizardType; // IPCAM setting wizard type
    /**
     * Set by the wizard activity. Every timeout and paging helper below does nothing while this is
     * null.
     */
    protected ActivityCallback mCallback; //wizardActivity의 callback 함수

    //setting activity callback
    @Override
    public void setActivityCallback(ActivityCallback callback) {
        mCallback = callback;
    }

    /**
     * Check model to 6xxx series
     */
    public boolean is6xxxModel() {
        // Picks which command chain the subclasses use. A null or unset model name is passed to
        // CameraUtils as it stands.
        if(CameraUtils.isSnhBnModel(mModelName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * modelName setter
     */
    @Override
    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    /**
     * privateKey setter
     */
    @Override
    public void setPrivateKey(String privateKey) {
        mPrivateKey = privateKey;
    }

    /**
     * Jid setter
     */
    @Override
    public void setJid(String jid) {
        mJid = jid;
    }

    /**
     * Wizard type setter
     */
    @Override
    public void setWizardType(int type) {
        mWizardType = type;
    }

    /**
     * next page callback
     */
    protected void nextStep() {
        // The pending timeout is stopped before paging, so a timer started for this page cannot
        // fire on the next one.
        if (mCallback != null) {
            mCallback.stopTimeOut();
            mCallback.setFragmentNextPage();
        }
    }

    /**
     * timeout stop
     */
    protected void stopTimeOut() {
        if (mCallback != null)
            mCallback.stopTimeOut();
    }

    /**
     * timeout start
     */
    protected void startTimeOutCheck(TimeoutListener listener) {
        if (mCallback != null)
            mCallback.startTimeOutCheck(listener);
    }

    /**
     * timeout start
     */
    protected void startTimeOutCheck(int delay, TimeoutListener listener) {
        if (mCallback != null)
            mCallback.startTimeOutCheck(delay, listener);
    }

    /**
     * Empty by default. Subclasses start their requests here each time the page is shown.
     */
    @Override
    public void onShowView() {
    }
}
