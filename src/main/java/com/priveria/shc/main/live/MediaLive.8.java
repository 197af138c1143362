package com.priveria.shc.main.live;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.xmpp.XmppControlResponse;
import com.priveria.shc.xmpp.XmppControlService;
import com.jallatec.smartcam.R;
import java.util.HashMap;

import unnamed.ConnectionListener;
import unnamed.DataManager;
import unnamed.FlagBlock;
import unnamed.LiveRelayCallback;
import unnamed.LogManager;
import unnamed.NameRecord;
import unnamed.ResultCallback;
import unnamed.StreamConfig;
import unnamed.ToastHelper;
import unnamed.CameraUtils;
import unnamed.ControlRequest;
import unnamed.ResponseCallback;
import unnamed.TimedWorker;
import unnamed.AudioStreamThread;

public class MediaLive extends BaseActivity implements View.OnClickListener, ConnectionListener, LiveRelayCallback {
    private static final String TAG;

    private boolean isSupportTurn = false;
    private boolean isRelayMode = false;
    private boolean isMicTouchStatus = false;
    private boolean isMicResponseError = false;

    private int mMicSessionNum = 0;

    private LinearLayout mTwoWayLayout = null;

    private StreamConfig mProfileInfo = null;

    private String mJid = null;
    private String mPrivateKey = null;

    private AudioManager mAudioManager = null;

    private DataManager mDataManager = null;

    /**
     * Does nothing on focus changes. abandonAudioFocus releases focus by listener instance, so
     * this same object must be kept for as long as focus may be held.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {}
    };

    /**
     * Releases audio focus, stops the playback thread and then sends the voice-off message. A
     * failure in one step does not prevent the next, and the thread reference is cleared in
     * finally even if setting its flags throws.
     */
    private void stopAudio() {
        if (mAudioManager != null) {
            try {
                mAudioManager.abandonAudioFocus(afChangeListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (mAudioStreamThread != null) {
                mAudioStreamThread.isPlaying = false;
                mAudioStreamThread.isRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mAudioStreamThread = null;
        }

        sendVoice(false);
    }

    /**
     * Besides returning the size, this builds mAudioRecord as 8000 Hz mono 16-bit PCM. A negative
     * error code from getMinBufferSize is returned unchanged and is also used as the buffer size.
     */
    private int getAudioRecordMinBufferSize() {
        int sampleRate = 8000;
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int format = AudioFormat.ENCODING_PCM_16BIT;

        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format);
        int source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        // VOICE_COMMUNICATION exists from API 11 on. Older devices fall back to VOICE_RECOGNITION.
        if (Build.VERSION.SDK_INT > 10) {
            source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        }
        mAudioRecord = new AudioRecord(source, sampleRate, channelConfig, format, minBufferSize);
        return minBufferSize;
    }

    /**
     * Only acts when isMicTouchStatus is set, and clears it. cancelMicTouch sets it back, so the
     * two calls alternate. With TURN support the mic starts without a stream request.
     */
    private void doneMicTouch() {
        try {
            String rosterId = mJid;
            String deviceKey = mPrivateKey;

            if (isMicTouchStatus) {
                isMicTouchStatus = false;

                if (isSupportTurn) {
                    playMic(true); 
                    return;
                }

                LogManager.onLogStart();
                showProgressDialog();
                
                mXmppControlService.sendRequest(XmppControlService.buildCommand(XmppControlService.CommandKey.STREAM, XmppControlService.CommandValue.IN),
                        rosterId, deviceKey, new ResponseCallback() {
                            @Override
                            public void onResponse(XmppControlResponse response) {
                                XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
                                closeProgressDialog();
                                
                                switch (errorNumber) {
                                    case XmppControlErrorNone:
                                        // Stores the session number later used to close the
                                        // stream. The sno parameter must be a decimal integer, or
                                        // parseInt throws.
                                        mMicSessionNum = Integer.parseInt(response.params.getParam("sno"));
                                        
                                        break;
                                    case XmppControlErrorPermissionDenied:
                                        // Tells the next cancelMicTouch that no session was
                                        // opened, so it skips the stream-off request.
                                        isMicResponseError = true ;
                                        
                                        showChangePasswordDialog();
                                        break;
                                        
                                    case XmppControlErrorResourceBusy:
                                        isMicResponseError = true ;
                                        
                                        showPopupTwoWay(false);
                                        setTwowayButtonHighlight(false);
                                        setTotalOptionMenuEnable(true);

                                        ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), Toast.LENGTH_SHORT);
                                        ToastHelper.show();
                                        break;
                                    default:
                                    	isMicResponseError = true ;
                                    	
                                        showPopupTwoWay(false);
                                        setTwowayButtonHighlight(false);
                                        requestEventNotiOn(false, false);
                                        setTotalOptionMenuEnable(true);

                                        ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
                                        ToastHelper.show();
                                        break;
                                }
                            }
                        });
            }

            // Runs right after the request is sent, without waiting for its response. It also runs
            // when the flag was already clear.
            playMic(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts when isMicTouchStatus is clear, and sets it. Returns early without a request under
     * TURN, with a negative session number, or after a failed open. In each of those cases
     * playMic(false) runs once.
     */
    private void cancelMicTouch() {
        LogManager.onLogStop();
        
        try {
            if (!isMicTouchStatus) {
            	LogManager.onLogStop();
            	
            	isMicTouchStatus = true;

                if (isSupportTurn) {
                    playMic(false);
                    return;
                }

                final String rosterId    = mJid;
                final String deviceKey   = mPrivateKey;

                if (mMicSessionNum < 0) {
                    playMic(false);
                    return;
                }

                if (isMicResponseError){
                	// The error flag is cleared here, so only one cancel is skipped per failed
                	// open.
                	isMicResponseError = false ;
                	
                	playMic(false);
                	return;
                }
                
                new StringBuilder("cancelMicTouch() sendMicEventMessage strm=off  , sno = ").append(mMicSessionNum);
                LogManager.onLogStop();
                showProgressDialog();
                // Closes the session whose number came from the STREAM IN response in
                // doneMicTouch.
                mXmppControlService.requestTwoWaySession(mMicSessionNum, false, rosterId, deviceKey, new ResponseCallback() {
                    @Override
                    public void onResponse(XmppControlResponse response) {
                        XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
                        closeProgressDialog();
                        
                        switch (errorNumber) {
                            case XmppControlErrorNone:
                            	
                            	new StringBuilder("Success -> strm off (session number : ").append(mMicSessionNum).append(")");
                            	LogManager.onLogStart();

                                break;
                            case XmppControlErrorPermissionDenied:
                                showChangePasswordDialog();
                                break;
                            case XmppControlErrorResourceBusy:
                            	showPopupTwoWay(false);
                                setTwowayButtonHighlight(false);
                                setTotalOptionMenuEnable(true);

                                ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), Toast.LENGTH_SHORT);
                                ToastHelper.show();
                                break;
                            default:
                            	
                            	new StringBuilder("Fail -> strm off (session number : ").append(mMicSessionNum).append(")");
                            	LogManager.onLogStart();

                                break;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        playMic(false);
    }

    /**
     * False when the layout was never set.
     */
    private boolean isShowingTwoWayPopup() {
        if (mTwoWayLayout != null && mTwoWayLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Hides with GONE, so the hidden popup takes no layout space. Does nothing while the layout is
     * null.
     */
    private void showPopupTwoWay(boolean isShow) {
        if (mTwoWayLayout != null) {
            mTwoWayLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Decides from the camera's storage report whether manual recording may start. The finally
     * block re-enables the option menu on every path, including early returns and exceptions.
     */
    private void onReceivedRECInfomation() {
        try {
        	
        	FlagBlock mFlagBlock = mDataManager.flagBlock;
            NameRecord mNameRecord = mDataManager.nameRecord;
            
            boolean isRewriteCyclic = mFlagBlock.isVibrate(); // 덮어쓰기 on/off
            
            int totalMemory = mNameRecord.getValue(NameRecord.slot10);
            
            
            int freeMemory = mNameRecord.getValue(NameRecord.slot14);
            
            
            "sd card totalMemory ==> ".concat(String.valueOf(totalMemory));
            LogManager.onLogStart();
            "sd card freeMemory ==> ".concat(String.valueOf(freeMemory));
            LogManager.onLogStart();
            "sd card canOverwrite ==> ".concat(String.valueOf(isRewriteCyclic));
            LogManager.onLogStart();
            new StringBuilder("sd card status ==> ").append(mNameRecord.getValue(NameRecord.slot18));
            LogManager.onLogStart();
            
            // Free space must exceed a tenth of the total, using integer division. With total
            // 32000, free 3201 is enough and free 3200 is not.
            boolean isSdcardMemoryEnough = (totalMemory / 10 < freeMemory);
            
            
            String modelName = mRosterManager.getModelName(mJid);
            SHCConstant.EnumCameraModel cameraModel = CameraUtils.findCameraModel(modelName);
            
            new StringBuilder("onReceivedRECInfomation() rosterInfo.getModelName() = ").append(modelName).append(", mJid = ").append(mJid);
            LogManager.onLogStart();
            
            // For these models the storage status code decides first. Status 1 with no capacity
            // asks for a card. Any status other than 11 or 13 shows an error and stops here.
            switch (cameraModel) {
                case MODEL_SNH_E6411BN:
                case MODEL_SNH_E6440BN:
                case MODEL_SNH_C6440BN:
                    int sdcardStatus = mNameRecord.getValue(NameRecord.slot18);
                    if (sdcardStatus == 1 && totalMemory <= 0) {
                    	stopTimeOut();
                    	
                        showDefaultDialog(getString(R.string.Record_insert_sdcard), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
                        });
                        return;
                    }
                    else if (sdcardStatus != 11 && sdcardStatus != 13 ){
                    	stopTimeOut();
                    	
                    	ToastHelper.makeText(this, getResources().getText(R.string.sd_card_error_in_live), Toast.LENGTH_SHORT);
                        ToastHelper.show();
                    	
                    	return;
                    }
                    
                    break;
                default:
                    break;
            }

            // Order matters. If there is no capacity, it asks for a card. If free space is enough,
            // recording starts. If free space is short, recording starts only when cyclic
            // overwrite is on, with a warning; otherwise it is refused.
            if (totalMemory <= 0) {
            	stopTimeOut();
            	
                showDefaultDialog(getString(R.string.Record_insert_sdcard), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
                });
            }
            else if (isSdcardMemoryEnough) {
            	stopTimeOut(false);

                requestRecordOnOff(true, true);
            }
            else {
                if (isRewriteCyclic) {
                	stopTimeOut(false);
                    ToastHelper.makeText(this, getResources().getText(R.string.Record_delete_from_first), Toast.LENGTH_SHORT);
                    ToastHelper.show();

                    requestRecordOnOff(true, true);
                }
                else {
                	stopTimeOut();
                	ToastHelper.makeText(this, getResources().getText(R.string.Record_cannot_record), Toast.LENGTH_SHORT);
                    ToastHelper.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	setTotalOptionMenuEnable(true);
        }
    }

    private void requestRecordOnOff(boolean onOff, boolean progressDialog) {
        "requestRecordOnOff() onOff = ".concat(String.valueOf(onOff));
        LogManager.onLogStart();
        
        if (onOff) {
            requestRecordOn(progressDialog);
        } else {
            requestRecordOff();
        }
    }

    /**
     * Sends the same manual recording requests as requestRecordOnOff.
     */
    private void requestCloudOnOff(boolean onOff, boolean progressDialog) {
        "requestCloudOnOff() onOff = ".concat(String.valueOf(onOff));
        LogManager.onLogStart();
        
        if (onOff) {
            requestRecordOn(progressDialog);
        } else {
            requestRecordOff();
        }
    }

    /**
     * How the response is handled depends on whether a manual record thread is already running.
     */
    private void requestRecordOn(boolean progressDialog) {
        if (progressDialog) {
            showProgressDialog();
        }

        mXmppControlService.startManualRecording(mJid, mPrivateKey, new ResponseCallback() {
            @Override
            public void onResponse(XmppControlResponse response) {
                XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
                
                if (mManualRecordThread == null || !mManualRecordThread.isAlive()) {
                    // Cases go by the ordinal of the error enum, so reordering that enum changes
                    // which branch runs.
                    switch (errorNumber.ordinal()) {
                        case 10:
                            break;
                        case 0:
                        	startManualRecordThread();
                        	
                            setRecordNumber(response.params.getParam(XmppControlService.ParameterKey.MANUAL_RECORDING_RECORD_NUMBER.mParameterKey));
                            
                            // Keeps the progress dialog open for 2 s before the save message and
                            // the selected RECORD button appear. The dialog is closed on the UI
                            // thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
                                    
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											closeProgressDialog();
											
											ToastHelper.makeText(getApplicationContext(), getString(R.string.LIVE_SAVE_ON_SD_CARD), Toast.LENGTH_LONG);
	                                        ToastHelper.show();
	                                        
	                                        if (mBottomMenuMap != null) {
	                                            ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.RECORD);
	                                            if (view != null) {
	                                                view.setSelected(true);
	                                            }
	                                        }
										}
									});
                                    
                                }
                            }.start();
                            
                            setResultRecordCallBack(true);
                            
                            break;
                        case 3:
                            showChangePasswordDialog();
                            break;
                        case 8:
                            ToastHelper.makeText(MediaLive.this, getResources().getText(R.string.rec_sdcard_saving_event), Toast.LENGTH_SHORT);
                            ToastHelper.show();
                            break;
                        default:
                            ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT);
                            ToastHelper.show();
                            break;
                    }
                } else {
                    
                    // A thread is already recording here. Success only reports the result.
                    // Permission denied stops the thread. Any other error ends recording and
                    // clears the button.
                    switch (errorNumber) {
                        case XmppControlErrorNone:
                            setResultRecordCallBack(true);
                            break;
                        case XmppControlErrorPermissionDenied:
                            stopManualRecordThread();
                            showChangePasswordDialog();
                            break;
                        default:
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.finish_record), Toast.LENGTH_LONG);
                            ToastHelper.show();
                            clearManualRecordButton();
                            stopManualRecordThread();
                            break;
                    }
                }

                // On XmppControlErrorNone the dialog is left open here. In the first branch the
                // delayed task closes it.
                if (errorNumber != XmppControlResponse.XmppControlErrorNumber.XmppControlErrorNone) {
                    closeProgressDialog();
                }
            }
        });
    }

    /**
     * Needs the number returned when recording started. If it is blank, nothing is sent and no
     * dialog is shown. A non-numeric value makes Integer.valueOf throw.
     */
    private void requestRecordOff() {
        String number = getRecordNumber();
        
        if (CameraUtils.isBlank(number)) 
        {
        	LogManager.flushLog();
        	return ;
        }
        
        int recordNumber = Integer.valueOf(number);

        // The record thread stops before the camera answers, so local recording ends whatever the
        // response.
        stopManualRecordThread();
        showProgressDialog();

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(XmppControlResponse response) {
                XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
                
                // Every error except permission denied is handled like success: the result is
                // reported and the button is cleared after 2 s.
                switch (errorNumber) {
                    case XmppControlErrorNone:
                        setResultRecordCallBack(true);
                        
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            	
                            	try {
                            		Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
                            	
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressDialog();
                                        ToastHelper.makeText(getApplicationContext(), getString(R.string.finish_record), Toast.LENGTH_LONG);
                                        ToastHelper.show();
                                        clearManualRecordButton();
                                    }
                                });
                            }
                        }).start();
                        
                        break;
                        
                    case XmppControlErrorPermissionDenied:
                        closeProgressDialog();
                        showChangePasswordDialog();
                        break;
                        
                    default:
                        setResultRecordCallBack(true);
                        
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            	
                            	try {
                            		Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
                                
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressDialog();
                                        ToastHelper.makeText(getApplicationContext(), getString(R.string.finish_record), Toast.LENGTH_LONG);
                                        ToastHelper.show();
                                        clearManualRecordButton();
                                    }
                                });
                            }
                        }).start();
                        
                        break;
                }
            }
        };

        ControlRequest controlRequest = XmppControlService.buildCommand(XmppControlService.CommandKey.MANUAL_RECORDING, XmppControlService.CommandValue.OFF);
        // The number goes out as parsed, so "007" is sent as "7".
        controlRequest.addParam(XmppControlService.ParameterKey.MANUAL_RECORDING_RECORD_NUMBER.mParameterKey, String.valueOf(recordNumber));
        
        mXmppControlService.sendRequest(controlRequest, mJid, mPrivateKey, callback);
    }

    /**
	 * finish, ctrl, strm, ipc
	 */
    @Override
    public void requestXmppMessage(String sTitle, String sMsg) {
    	
    	// Sends nothing unless logged in and a JID is known. "finish" is sent as given. "strm" and
    	// "ctrl" get their scheme prefix first. For "ipc" the title must already carry the prefix.
    	// Any other title sends nothing.
    	LogManager.onLogStop();
    	
        try {
            if (!mLoginManager.isConnected()) {
                return;
            }
            
            String sJID = mJid;
            
            "requestXmppMessage sTitle = ".concat(String.valueOf(sTitle));
            LogManager.onLogStop();
            "requestXmppMessage sJID = ".concat(String.valueOf(sJID));
            LogManager.onLogStop();
            "requestXmppMessage sMsg = ".concat(String.valueOf(sMsg));
            LogManager.onLogStop();
            
            if (sJID == null)
            {
                return;
            }

            if ("finish".equals(sTitle)) {
                if (mLoginManager.isConnected()) {
                    mLoginManager.sendMessage(sJID, sMsg);
                }
            } else if ("strm".equals(sTitle)) {
                if (mLoginManager.isConnected()) {
                    
                    sMsg = CameraUtils.withSchemeSuffix("strm") + sMsg;
                    mLoginManager.sendMessage(sJID, sMsg);
                    LogManager.onLogStop();
                }
                else
                {
                	LogManager.onLogStop();
                }
            } else if ("ctrl".equals(sTitle)) 
            {

                    new StringBuilder().append(CameraUtils.withSchemeSuffix("ctrl")).append(sMsg);
                    LogManager.onLogStop();
                    
                if (mLoginManager.isConnected()) 
                {
                	LogManager.onLogStop();
                	sMsg = CameraUtils.withSchemeSuffix("ctrl") + sMsg;
                    mLoginManager.sendMessage(sJID, sMsg);
                }
                else
                {
                	LogManager.onLogStop();
                }
            } else if (CameraUtils.withSchemeSuffix("ipc").equals(sTitle)) {
                if (mLoginManager.isConnected()) {
                    
                    sMsg = CameraUtils.withSchemeSuffix("ipc") + sMsg;
                    mLoginManager.sendMessage(sJID, sMsg);
                }
            } else {
            	LogManager.flushLog();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showPopupMusic()
    {
        try {
            if (mPopupMusic != null) {
                // Shown above the bottom of the option layout, 55 dp up, converted by
                // CameraUtils.dpToPxFromActivity.
                mPopupMusic.showAtLocation(mOptionLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) CameraUtils.dpToPxFromActivity(55f, this));
                if (mBottomMenuMap != null) {
                    ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.MUSIC);
                    if (view != null) {
                        view.setSelected(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRelayUI(int relayCounter) {
        setRelayUI(relayCounter, false);
    }

    /**
     * Enters relay mode. The timer view is hidden and the XMPP counter is started with
     * relayCounter, paused during HQ playback. Relay notices appear only outside playback and
     * while ROI is off. When isNeedColorCheck is set, only the info popup colour is updated.
     */
    private void setRelayUI(int relayCounter, boolean isNeedColorCheck) {

        "setRelayUI expireTime = ".concat(String.valueOf(relayCounter));
        LogManager.onLogStart();
        
        try {
            isRelayMode = true;

            boolean isHQForVideoOnDemand = mProfileInfo.isPlayback;
            

            if (mTimerCounter != null) {
                mTimerCounter.setVisibility(View.GONE);
            }

            // Xmpp counter Ready on current Relay Status
            if (mXmppCounterThread == null) {
                mXmppCounterThread = new XmppCounterThread();
            } else if (mXmppCounterThread != null && !mXmppCounterThread.isAlive()) {
                mXmppCounterThread.requestStop();
                mXmppCounterThread = new XmppCounterThread();
            }

            mXmppCounterThread.paused = isHQForVideoOnDemand;
            mXmppCounterThread.xmppCount = relayCounter;
            mXmppCounterThread.start();
            
            new StringBuilder("setRelayUI mRegionOfInterest.isEnable() = ").append(mRegionOfInterest != null && mRegionOfInterest.enabled);
            LogManager.onLogStart();
            if (!isHQForVideoOnDemand && (mRegionOfInterest == null || !mRegionOfInterest.enabled)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isNeedColorCheck) {
                            updateInfoPopupTextColor(true);
                        } else {
                            setRelayModeIcon();
                            ToastHelper.makeText(getApplicationContext(), R.string.Relay_Mode, Toast.LENGTH_LONG);
                            ToastHelper.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The relay label is hidden on the UI thread, because views must be changed there.
     */
    private void clearRelayMode() {
        isRelayMode = false;
        
        clearXmppCounterThread();
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRelayTextView != null) {
                        mRelayTextView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Only ever shows the label. clearRelayMode is what hides it.
     */
    private void setRelayModeIcon()
    {
    	new StringBuilder("setRelayModeIcon isRelayMode = ").append(isRelayMode).append(", mRelayTextView = ").append(mRelayTextView);
    	LogManager.onLogStart();
    	if (isRelayMode && mRelayTextView != null) 
        {
            mRelayTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls the tick listener every 500 ms until cancelled or timed out.
     */
    final class TickTimer extends TimedWorker {
        TickListener listener = null;

        public TickTimer() {
            super(null);
        }

        @Override
        public final int doWork() throws InterruptedException {
            do {
                Thread.sleep(500L);
                // The listener is read once, so a concurrent change cannot null it between the
                // check and the call.
                TickListener current = listener;
                if (current != null) {
                    current.onTick();
                }
                if (cancelled) {
                    return 202;
                }
            } while (!isTimedOut());
            return 203;
        }

        @Override
        public final Object onComplete(int result) {
            return null;
        }

        @Override
        public final void onBegin() {}

        @Override
        public final void onStopped() {}

        @Override
        public final void onTimedOut() {}
    }

    interface TickListener {
        void onTick();
    }
    
    /**
     * Wakes every 15 s. Cancel and timeout are only seen at those points, so stopping can take up
     * to 15 s unless the thread is interrupted. An interrupt returns 202, the same as cancel.
     */
    final class IrLedTimer extends TimedWorker {
        public IrLedTimer(ResultCallback<String> callback) {
            super(callback);
        }

        @Override
        public final void onBegin() {

        }

        @Override
        public final int doWork() {
            try {
                while (true) {
                	LogManager.onLogStart();
                    
                    // Sleep comes before the checks, so even an immediate cancel waits one full
                    // period.
                    Thread.sleep(15000);
                    
                    if (cancelled)
                    {
                        return 202;
                    }
                    
                    if (isTimedOut())
                    {
                        return 203;
                    }
                }

            } 
            catch (InterruptedException e) {
                return 202;
            }
            catch (Exception e) {
                e.printStackTrace();
                return 202;
            }
        }

        @Override
        public final Object onComplete(int result) {
            return null;
        }

        @Override
        public final void onStopped() {

        }
        
        @Override
        public final void onTimedOut() {

        }
    }

    enum FlipMode {
        /**
		 * 그대로
		 */

        FLIP_NORMAL(R.id.iv_flip1),
        /**
		 * 좌우 반전
		 */
        FLIP_WIDTH(R.id.iv_flip2),
        /**
		 * 상하 반전
		 */
        FLIP_HEIGHT(R.id.iv_flip3),
        /**
		 * 180도 회전
		 */
        FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

        /**
         * The id of the image view that selects this mode.
         */
        private int resource;

        private FlipMode(int res) {
            this.resource = res;
        }
    }

    /**
	 * Available Option Menu Enum
	 */
    public enum BottomOptionMenuEnum {
        PHONE_RECORD(0), RECORD(1), CLOUD(2), CAPTURE(3), IR_LED(4), TWO_WAY(5), 
        HQ(6), MUSIC(7), BRIGHTNESS(8), FLIP(9), ROI(10), 
        VOICE_PLAY(11),
        INFO(12), 
        NEXT(13), PREV(14);

        private int resource;

        private BottomOptionMenuEnum(int res) {
            this.resource = res;
        }
    }
    
    private PopupWindow mPopupMusic = null;

    /**
     * May be null or lack an entry. Callers check both before touching a button.
     */
    private HashMap<BottomOptionMenuEnum, ImageView> mBottomMenuMap = null;

    private TextView mTimerCounter   = null;
    private TextView mRelayTextView  = null;
    
    private LinearLayout mOptionLayout = null;

    private XmppCounterThread       mXmppCounterThread         = null;
    private AudioStreamThread       mAudioStreamThread         = null;
    private RegionOfInterest        mRegionOfInterest          = null;
    private AudioRecord             mAudioRecord               = null;
    private ManualRecordThread      mManualRecordThread        = null;
    private XmppControlService      mXmppControlService        = null;

}
