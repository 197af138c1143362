/*
 * Wizard step where the user turns camera video upload on or off and enters a Google account ID
 * and password. The first time the step is shown, it builds a CommandDispatcher for the camera id
 * (mJid), asks for the stored settings, and starts a timeout that sends the user back to the main
 * tab if no answer comes. The response listeners put the received records into one shared
 * DataManager, and the IpcCallback then either fills the screen from it (code 1) or moves the
 * wizard on (code 0). When Next is pressed, the input is checked, optionally verified by a Google
 * login, and written back to the camera only when it differs from the values first loaded.
 */
package com.priveria.shc.main.wizard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import java.util.ArrayList;

import unnamed.CommandDispatcher;
import unnamed.ConfigStringRecord;
import unnamed.DataManager;
import unnamed.IntRange;
import unnamed.IpcCallback;
import unnamed.LabelBlock;
import unnamed.LifecycleListener;
import unnamed.HttpResponseHandler;
import unnamed.ResponseDispatcher;
import unnamed.CameraUtils;
import unnamed.ToastHelper;
import unnamed.TimeoutListener;

/**
 * Uses mJid, nextStep, is6xxxModel, startTimeOutCheck and stopTimeOut from BaseWizardFragment,
 * none of which are declared in this class.
 */
public class YoutubeFragment extends BaseWizardFragment {

    //------------------------------------------------------------------------------------------//
    //* Constant
    //------------------------------------------------------------------------------------------//

    private static final String TAG = YoutubeFragment.class.getSimpleName();

    //------------------------------------------------------------------------------------------//
    //* Field Value
    //------------------------------------------------------------------------------------------//
    private CheckBox mCheckBoxYoutube, mCheckBoxShowPw, mcheckBoxGoogleDrive;
    private EditText mEditGoogleId, mEditGooglePw;
    /**
     * mBtnNext stays disabled until refreshUI has shown the loaded settings, so Next cannot send
     * settings that were never read.
     */
    private Button mBtnNext, mGoogleAccessButton,mBtnGoogle;

    /**
     * Stays null while mJid is blank; its null check is what stops initCallBack from building a
     * second dispatcher when called again.
     */
    private CommandDispatcher mIpcRequestManager = null;
    /**
     * Shared store: the three response listeners write records into it, and refreshUI and
     * requestSetData read and change the same objects before they go back through startCommands.
     */
    private DataManager mDataManager = null;
    /**
     * Snapshot of the values as loaded; null until refreshUI runs, and while it is null
     * isChangeCheck always reports no change.
     */
    private DefaultData mDefaultData = null;
    /**
     * Set after the first onShowView so the dispatcher setup and the load request run once per
     * fragment instance.
     */
    private boolean isRunFragment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_youtube_wifi_direct, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here, after onCreateView has returned, so initUi can look up the
        // child views.
        initUi();
    }

    @Override
    public void onShowView() {
        // Later calls return at once; the settings are loaded only once and kept in mDataManager.
        if (isRunFragment) {
            return;
        } else {
            initData();
            initCallBack();
            // Must follow initCallBack, because the request goes through mIpcRequestManager, which
            // initCallBack creates.
            requestCreateData();
            isRunFragment = true;
        }
    }

    //------------------------------------------------------------------------------------------//
    //* Init
    //------------------------------------------------------------------------------------------//

    private void initUi() {
        mCheckBoxYoutube = (CheckBox) getView().findViewById(R.id.cbYoutube);
        mCheckBoxShowPw = (CheckBox) getView().findViewById(R.id.cbShowPw);
        mcheckBoxGoogleDrive = (CheckBox) getView().findViewById(R.id.cbGoogleDrive);
        // The Drive checkbox is hidden, but its listener below is still set and would toggle the
        // same ID/password fields.
        mcheckBoxGoogleDrive.setVisibility(View.GONE);
        mEditGoogleId = (EditText) getView().findViewById(R.id.etGoogleId);
        mEditGooglePw = (EditText) getView().findViewById(R.id.etGooglePw);
        mGoogleAccessButton = (Button)getView().findViewById(R.id.googleAccessButton);
        mBtnGoogle = (Button)getView().findViewById(R.id.btnGoogle);
        mBtnNext = (Button) getView().findViewById(R.id.btnNext);
        mBtnNext.setEnabled(false);
        // Limits which characters the ID field accepts, using the filters defined in CameraUtils.
        mEditGoogleId.setFilters(CameraUtils.emailFilters);
        mGoogleAccessButton.setOnClickListener(this.onClick);
        mBtnGoogle.setOnClickListener(this.onClick);
        mBtnNext.setOnClickListener(this.onClick);

        // Unchecking clears both fields and locks them; checking unlocks them again (see
        // checkYoutubeEnableAction).
        mCheckBoxYoutube.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkYoutubeEnableAction(isChecked);
            }
        });

        mCheckBoxShowPw
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        //EditText 비밀번호 visible 처리
                        CameraUtils.setPasswordVisible(mEditGooglePw, isChecked);
                    }
                });

        mcheckBoxGoogleDrive
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkYoutubeEnableAction(isChecked);
                    }
                });
    }

    //------------------------------------------------------------------------------------------//
    //* Click Listener, Call Back, Etc.
    //------------------------------------------------------------------------------------------//

    /** Youtube Fragment Button Click Event
     * @see android.view.View.OnClickListener
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        // Handles the three buttons set in initUi; the two Google buttons open a browser page and
        // return, and Next runs validation, an optional login, and then a save or a step forward.
        @Override
        public void onClick(View view) {

            try {
                //* 버튼 처리 이벤트
                int viewId = view.getId();
                //* Google Access Permission Setting
                if (viewId == R.id.googleAccessButton) {
                    // Opens the page in whatever app handles ACTION_VIEW, usually the browser; the
                    // fragment stays where it is.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/accounts/DisplayUnlockCaptcha"));
                    startActivity(intent);
                    return;
                }

                    //* 구글 회원가입
                 else if (viewId == R.id.btnGoogle) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.google.com/SignUp"));
                    startActivity(intent);
                    return;
                } else if (viewId == R.id.btnNext) {

                    //이메일 형식 정합성 체크
                    if (!isEmailCheck()) {
                        // isEmailCheck has already shown a toast and focused the field that
                        // failed, so nothing else runs.
                        return;
                    }

                    String googleId;
                    String googlePw;

                    googleId = mEditGoogleId.getText().toString().trim();
                    googlePw = mEditGooglePw.getText().toString().trim();

                    // With both fields empty there is nothing to verify, so the login is skipped
                    // and only the change check decides between saving and moving on.
                    if (CameraUtils.isBlank(googleId) && CameraUtils.isBlank(googlePw)) {
                        if (isChangeCheck()) {
                            /*     * 변경된 경우 설정한 정보를 저장함.*/
                            requestSetData();
                        } else {
                            nextStep();
                        }

                    } else {

                        // The dialog is closed on handler codes 0, 1 and 3; code 2 leaves it open.
                        showProgressDialog();

                        CameraUtils.loginToGoogle(googleId, googlePw, new HttpResponseHandler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Code 0 means the login succeeded and goes on exactly like the
                                // empty-credentials path above; code 1 is a failure.
                                switch (msg.what) {

                                    case 0:
                                        closeProgressDialog();
                                        if (isChangeCheck()) {
                                            /*       * 변경된 경우 설정한 정보를 저장함.*/
                                            requestSetData();
                                        } else {
                                            nextStep();
                                        }
                                        break;


                                    // A non-null msg.obj picks the "retry account" message, and a
                                    // null one picks the server-failure message; in both cases the
                                    // two fields are then cleared.
                                    case 1:
                                        try {
                                            if (msg.obj != null) {
                                                ToastHelper.makeText(getActivity(), R.string.retry_google_account, Toast.LENGTH_LONG);
                                                ToastHelper.show();
                                            } else {
                                                ToastHelper.makeText(getActivity(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG);
                                                ToastHelper.show();
                                            }
                                        } catch (Exception e) {
                                            ToastHelper.makeText(getActivity(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG);
                                            ToastHelper.show();
                                        }
                                        // The null checks let the handler run even if the views
                                        // were never bound.
                                        if (mEditGoogleId != null) {
                                            mEditGoogleId.setText("");
                                        }
                                        if (mEditGooglePw != null) {
                                            mEditGooglePw.setText("");
                                        }
                                        closeProgressDialog();
                                        break;

                                    case 2:
                                        break;

                                    case 3:
                                        closeProgressDialog();
                                        break;
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 시간 초과 시 실행 될 작업
     *
     * @see unnamed.TimeoutListener
     */
    private TimeoutListener onTimeOutListener = new TimeoutListener() {
        // Runs when the timer from startTimeOutCheck expires before stopTimeOut; it shows a dialog
        // whose listener returns to the main tab.
        @Override
        public void onTimeOut() {
            try {
                ((BaseActivity) getActivity()).showDefaultDialog(getString(R.string.Camera_Not_Connected), mIDefaultDialogClickListenter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /** 시간초과 이후  Main으로 이동 처리
     * @see unnamed.LifecycleListener
     */
    private LifecycleListener mIDefaultDialogClickListenter = new LifecycleListener() {
        // Called from the timeout dialog; it leaves the wizard by moving to MainTab.
        @Override
        public void onStop() {
            ((BaseActivity) getActivity()).moveTo(MainTab.class, null);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onReset() {
        }
    };

    /** Youtube Dispatcher에서 동영상에 대한 사용자 정보 수신
     * @see unnamed.ResponseDispatcher.ConfigStringListener
     */
    private ResponseDispatcher.ConfigStringListener youtubeListener = new ResponseDispatcher.ConfigStringListener() {
        // Code 1 stores the received record as mDataManager.configStringRecord, which refreshUI
        // and requestSetData then read; code 0 is ignored.
        @Override
        public void onResponse(int requestCode, ConfigStringRecord configRecord) {
            switch (requestCode) {
                case 0:
                    break;
                case 1:
                    try {
                        mDataManager.configStringRecord = configRecord;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /** Youtube Dispatcher에서 동영상 채널 정보 수신
     * @see unnamed.ResponseDispatcher.ConfigStringAltListener
     */
    private ResponseDispatcher.ConfigStringAltListener youtubeConfigListener = new ResponseDispatcher.ConfigStringAltListener() {
        // Code 0 moves the wizard to the next step; code 1 stores the record in the same slot that
        // youtubeListener uses.
        @Override
        public void onResponse(int requestCode, ConfigStringRecord configRecord) {
            switch (requestCode) {
                case 0:
                    try {
                        nextStep();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        mDataManager.configStringRecord = configRecord;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /** 구글 사진에 대한 정보 수신
     * @see unnamed.ResponseDispatcher.LabelListener
     */
    private ResponseDispatcher.LabelListener picasaListener = new ResponseDispatcher.LabelListener() {
        // Code 1 stores the block that holds the Google ID and password, which refreshUI reads and
        // requestSetData changes.
        @Override
        public void onResponse(int requestCode, LabelBlock labelBlock) {
            switch (requestCode) {
                case 0:
                    break;
                case 1:
                    try {
                        mDataManager.labelBlock = labelBlock;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /** CommandDispatcher로 Youtube Fragment에 대한 결과값 전달
     * @see unnamed.IpcCallback
     */
    IpcCallback mIpcRequestCallBack = new IpcCallback() {
        // Code 0 comes after a write and moves the wizard on; code 1 comes after a load and fills
        // the screen from mDataManager.
        @Override
        public void onResult(int requestCode) {
            switch (requestCode) {
                case 0:
                    try {
                        nextStep();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        refreshUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };

    //------------------------------------------------------------------------------------------//
    //* Function
    //------------------------------------------------------------------------------------------//

    /** CommandDispatcher 초기화
     */
    private void initCallBack() {
        // Without a camera id no dispatcher is built, so the later startCommands call fails inside
        // requestCreateData's try and is only logged.
        if (CameraUtils.isBlank(mJid)) {
            return;
        }
        // The listeners are attached to the ResponseDispatcher before it is handed to
        // CommandDispatcher, so no reply arrives without a handler.
        if (mIpcRequestManager == null) {
            mDataManager = new DataManager();
            ResponseDispatcher ipcResponseManager = new ResponseDispatcher();
            ipcResponseManager.configStringListener = youtubeListener;
            ipcResponseManager.configStringAltListener = youtubeConfigListener;
            ipcResponseManager.labelListener = picasaListener;
            mIpcRequestManager = new CommandDispatcher(
                    mIpcRequestCallBack, ipcResponseManager, getActivity(), mJid);
        }
    }

    /** Youtube 사용자 정보 요창 처리
     */
    private void requestCreateData() {
        try {
            // Skips the request when a config record is already held, so a new load does not
            // overwrite settings already received.
            if (mDataManager == null || mDataManager.configStringRecord == null) { // config가 없으면
                startTimeOutCheck(onTimeOutListener);
                ArrayList<IntRange> requestArray = new ArrayList<>();
                // The model decides the id of the first request (1002 or 156); the first argument
                // is 1 in this load and 0 in requestSetData.
                if (is6xxxModel()) {
                    requestArray.add(new IntRange(1, 1002));
                } else {
                    requestArray.add(new IntRange(1, 156));
                }
                requestArray.add(new IntRange(1, 1003));
                // mDataManager is passed along so the replies fill the same object that the
                // listeners store into.
                mIpcRequestManager.startCommands(requestArray, mDataManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** YOUTUBE 정보 변경 요청 처리
     */
    private void requestSetData() {
        try {
            // A timeout guards the write as well; refreshUI's stopTimeOut only runs on code 1.
            startTimeOutCheck(onTimeOutListener);
            //사용자가 Check/UnCheck 한 Youtube Check여부 가져옴.
            boolean useYoutube = mCheckBoxYoutube.isChecked();
            //사용자가 입력한 ID/PW
            String userId = mEditGoogleId.getText().toString().trim();
            String userPw = mEditGooglePw.getText().toString().trim();

            // Changes the loaded records in place, so a load must have filled both
            // configStringRecord and labelBlock first.
            mDataManager.configStringRecord
                    .setSlot0(useYoutube);
            // trim() never returns null, so the label and value are always written, blank strings
            // included.
            if (userId != null) {
                mDataManager.labelBlock
                        .setLabel(userId);
            }
            if (userPw != null) {
                mDataManager.labelBlock
                        .setValue(userPw);
            }
            ArrayList<IntRange> requestArray = new ArrayList<>();

            // Sends both records back in one startCommands call.
            requestArray.add(new IntRange(0, 156));
            requestArray.add(new IntRange(0, 1003));
            mIpcRequestManager.startCommands(requestArray, mDataManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Youtube Check/UnCheck 이벤트 처리
     * @param isEnable Check 여부
     */
    private void checkYoutubeEnableAction(boolean isEnable) {
        try {
            // Clearing when disabled means a later save stores blank credentials for an unchecked
            // box.
            if (!isEnable) {

                mEditGoogleId.setText("");
                mEditGooglePw.setText("");

            }
            // Focusable and focusable-in-touch-mode are toggled along with enabled so a disabled
            // field cannot take focus or show the keyboard.
            mEditGoogleId.setFocusable(isEnable);
            mEditGooglePw.setFocusable(isEnable);
            mEditGoogleId.setFocusableInTouchMode(isEnable);
            mEditGooglePw.setFocusableInTouchMode(isEnable);
            mEditGoogleId.setEnabled(isEnable);
            mEditGooglePw.setEnabled(isEnable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 받은 데이터를 화면에 갱신해주는 처리
     */
    private void refreshUI() {
        try {
            // Enabled only here, once loaded data is on screen.
            mBtnNext.setEnabled(true);
            ConfigStringRecord configRecord = mDataManager.configStringRecord;
            LabelBlock labelBlock = mDataManager.labelBlock;
            // The snapshot is taken from the same values put into the views, so isChangeCheck
            // compares the user's edits with exactly what was shown.
            mDefaultData = new DefaultData();
            boolean useYoutube = configRecord.isSlot0();
            // labelRange and valueRange select which part of the block becomes the ID and which
            // the password.
            String googleId = labelBlock
                    .readString(LabelBlock.labelRange);
            String googlePw = labelBlock
                    .readString(LabelBlock.valueRange);
            mDefaultData.youtubeEnabled = useYoutube;
            mDefaultData.googleId = googleId;
            mDefaultData.googlePw = googlePw;
            mCheckBoxYoutube.setChecked(useYoutube);
            // Called directly because setChecked fires the listener only when the state changes,
            // and the fields must match the box either way.
            checkYoutubeEnableAction(useYoutube);
            mEditGoogleId.setText(googleId);
            mEditGooglePw.setText(googlePw);
            // Cancels the timer started in requestCreateData, so the "not connected" dialog does
            // not appear after a successful load.
            stopTimeOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 데이터가 수정됐는지 Check
     * @return 수정된 여부
     */
    private boolean isChangeCheck() {
        // Starts at false, so a missing snapshot or any exception counts as no change.
        boolean isChange = false;
        try {
            if (mDefaultData != null) {
                boolean useYoutube = mDefaultData.youtubeEnabled;
                String googleId = mDefaultData.googleId;
                String googlePw = mDefaultData.googlePw;

                boolean useuserYoutube = mCheckBoxYoutube.isChecked();
                String userId = mEditGoogleId.getText().toString()
                        .trim();
                String userPw = mEditGooglePw.getText().toString().trim();

                if (useYoutube != useuserYoutube) {
                    isChange = true;
                }
                if (!googleId.equals(userId)) {
                    isChange = true;
                }
                if (!googlePw.equals(userPw)) {
                    isChange = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isChange;
    }

    /** 텍스트로 이메일 형식이 맞는지 Check
     * @return 정합성 검증결과
     */
    private boolean isEmailCheck() {
        // Returns true when both fields are empty, requires both fields when the Youtube box is
        // checked, and requires a valid email plus a password whenever any ID is typed; an
        // exception also ends in true.
        try {
            String emailId = mEditGoogleId.getText().toString().trim();
            String emailPw = mEditGooglePw.getText().toString().trim();

            boolean isUseYoutube = mCheckBoxYoutube.isChecked();

            // Both empty passes, whatever the checkbox says; onClick then skips the login.
            if (CameraUtils.isBlank(emailId) && CameraUtils.isBlank(emailPw)) {
                return true;
            }

            // With the box checked, an ID and no password (or the reverse) stops here, with focus
            // on the empty field.
            if (isUseYoutube) {
                if (CameraUtils.isBlank(emailId)) {
                    ToastHelper.makeText(getActivity(), getString(R.string.Enter_ID), Toast.LENGTH_SHORT);
                    ToastHelper.show();
                    mEditGoogleId.requestFocus();
                    return false;
                } else if (CameraUtils.isBlank(emailPw)) {
                    ToastHelper.makeText(getActivity(), getString(R.string.Enter_PW), Toast.LENGTH_SHORT);
                    ToastHelper.show();
                    mEditGooglePw.requestFocus();
                    return false;
                }
            }
            // This check runs even when the box is unchecked; for example, "abc" with any password
            // fails isValidEmail and focus goes to the ID field.
            if (emailId != null && emailId.length() > 0) {
                if (!CameraUtils.isValidEmail(emailId)) {
                    ToastHelper.makeText(getActivity(), getString(R.string.Invalid_Email), Toast.LENGTH_SHORT);
                    ToastHelper.show();
                    mEditGoogleId.requestFocus();
                    return false;
                } else if (CameraUtils.isBlank(mEditGooglePw.getText().toString().trim())) {
                    ToastHelper.makeText(getActivity(), getString(R.string.Enter_PW), Toast.LENGTH_SHORT);
                    ToastHelper.show();
                    mEditGooglePw.requestFocus();
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Progress Dialog 실행
     */
    private void showProgressDialog() {
        // The cast requires the host activity to be a BaseActivity; any failure is only logged.
        try {
            ((BaseActivity) getActivity()).showProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Progress Dialog 종료
     */
    private void closeProgressDialog() {
        try {
            ((BaseActivity) getActivity()).closeProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 구글 데이터 처리를 위한 클래스
     */
    final class DefaultData {
        /**
         * Holds the values as loaded by refreshUI; isChangeCheck compares the current checkbox and
         * trimmed field text against them.
         */
        boolean youtubeEnabled;
        String googleId = null;
        String googlePw = null;
    }

    private void initData() {
    }

}
