/*
 * Lets the user turn a camera Google Drive option on or off during the wizard and start linking a
 * Google account. Requests go through a CommandDispatcher built once in initCallback, each a list
 * of IntRange entries run against the shared DataManager. Per-type listeners store a reply's block
 * or raise a flag. mIpcRequestCallBack then acts on the overall result, using isGettingAuthUrl and
 * isPinSetting to tell auth-URL and pin replies from the plain power setting. Every request starts
 * the timeout first, and a reply that finishes the step either stops it or advances the wizard.
 */
package com.priveria.shc.main.wizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import java.util.ArrayList;

import unnamed.BlobBlock;
import unnamed.CameraUtils;
import unnamed.CommandDispatcher;
import unnamed.DataManager;
import unnamed.EventNotifier;
import unnamed.IntRange;
import unnamed.IpcCallback;
import unnamed.LifecycleListener;
import unnamed.PowerBlock;
import unnamed.RecordBlock;
import unnamed.ResponseDispatcher;
import unnamed.TimeoutListener;

/**
 * Google Drive 설정 페이지
 */
public class GoogleDriveFragment extends BaseWizardFragment {
	private static final String TAG = "GoogleDriveFragment";

	private CheckBox mGDriveCheckBox = null;
	private Button mGoogleConnectButton = null;
	private Button mGoogleSiteMoveButton = null;
	private Button mBtnNext = null;

	/**
	 * Power value last read from the camera. It is null until refreshUI runs, and while it is null
	 * isChangeCheck reports no change.
	 */
	private DefaultData mDefaultData = null;
	/**
	 * WebView returned by the token dialog; setGoogleTokenWebView loads the auth URL into it.
	 */
	private WebView mWebViewGoogleDrive = null;
	
	/**
	 * Listeners set these flags and mIpcRequestCallBack consumes them: isPinSetting comes from a
	 * pin set reply, isGettingAuthUrl from a received blob. onResult resets each flag when it
	 * handles it.
	 */
	private boolean isPinSetting = false;
	private boolean isGettingAuthUrl = false;
	
	private CommandDispatcher mIpcRequestManager = null;
	private DataManager mDataManager = null;
	/**
	 * Shared by the get and set requests; requestSetIpcData clears it before adding its own entry.
	 */
	private ArrayList<IntRange> mHeaderItemList = new ArrayList<IntRange>();
	
	/**
	 * Lifecycle Method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_google_drive_wifi_direct, container, false);
		return view;
	}
	
	/**
	 * Views are bound first because initListener attaches to them. initCallback does nothing here
	 * while mJid is still blank.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUi();
		initListener();
		initCallback();
	}

	/**
	 * initCallback is repeated so the dispatcher gets built once mJid has been set; after that the
	 * call does nothing. requestGetIpcData needs the dispatcher.
	 */
	@Override
	public void onShowView() {
		initCallback();
		requestGetIpcData();
	}
	
	/**
	 * UI 초기화
	 */
	private void initUi() {
		mGDriveCheckBox = (CheckBox) getView().findViewById(R.id.googleDriveCheckBox);
		mGoogleConnectButton = (Button) getView().findViewById(R.id.googleConnectButton);
		mGoogleSiteMoveButton = (Button) getView().findViewById(R.id.googleSiteMoveButton);
		mBtnNext = (Button) getView().findViewById(R.id.btnNext);
		
		mBtnNext.setEnabled(false);
	}
	
	/**
	 * Listener 초기화
	 */
	private void initListener() {
		mGoogleConnectButton.setOnClickListener(onClickGoogleConnect);
		
		// Opens the account sign-up page in an external browser through an ACTION_VIEW intent.
		mGoogleSiteMoveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 구글 계정 가입 페이지 열기
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.google.com/SignUp"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChangeCheck()) {
					requestSetIpcData();
				} else {
					nextStep();
				}
			}
		});
	}
	
	/**
	 * callback 함수 초기화
	 */
	private void initCallback() {
		// Without a jid no dispatcher is created, and the later requests throw into their catch
		// blocks. The null check builds the DataManager and listeners only once, so stored blocks
		// survive later shows.
		if (CameraUtils.isBlank(mJid)) {
			return;
		}
		if (mIpcRequestManager == null) {
			mDataManager = new DataManager();
			ResponseDispatcher netIPC = new ResponseDispatcher();
			netIPC.powerListener = mGDriveListener;
			netIPC.blobListener = mGDriveAuthUrlListener;
			netIPC.recordListener = mGDrivePinListener;
			
			mIpcRequestManager = new CommandDispatcher(mIpcRequestCallBack, netIPC, getActivity(), mJid);
		}
	}
	
	/**
	 * request Get data 
	 */
	private void requestGetIpcData() {
		try {
			// The get request passes 1 as the first value; requestSetIpcData passes 0 with the
			// same 165.
			IntRange block = new IntRange(1, 165);
			mHeaderItemList.add(block);

			startTimeOutCheck(onTimeOutListener);
			mIpcRequestManager.startCommands(mHeaderItemList, mDataManager);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ipc에 Google Drive 설정 Set 요청
	 */
	private void requestSetIpcData() {
		try {
			// The power block read earlier is changed in place and sent. If none was received,
			// this call throws, the exception is printed, and the timeout runs out.
			startTimeOutCheck(onTimeOutListener);
				
			mDataManager.powerBlock.setPower(mGDriveCheckBox.isChecked());
			mHeaderItemList.clear();
			IntRange block = new IntRange(0, 165);
			mHeaderItemList.add(block);
			mIpcRequestManager.startCommands(mHeaderItemList, mDataManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Google Drive checkbox 값이 change된 상태인지 확인
	 *
	 * @return 값이 바뀌었으면 true, 동일하면 false
	 */
	private boolean isChangeCheck() {
		// Example: the camera reported off and the user ticks the box, so the values differ and
		// Next sends the set request.
		boolean result =  false;
		
		try {
			if(mDefaultData != null) {
				boolean isDatachecked = mDefaultData.checked;
				boolean isCheckedGoogleDrive = mGDriveCheckBox.isChecked();
				
				if (isDatachecked != isCheckedGoogleDrive) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Data 수신 후 UI 갱신
	 */
	private void refreshUI() {
		try {
			// A reply without a power block leaves Next disabled and the timeout running.
			PowerBlock powerBlock = mDataManager.powerBlock;
			if (powerBlock == null) {
				return;
			}	
			
			boolean isChecked = powerBlock.isPower();
			// The snapshot holds exactly the value shown, so isChangeCheck compares against the
			// camera's value.
			mDefaultData = new DefaultData();
			
			mDefaultData.checked = isChecked;
			mGDriveCheckBox.setChecked(isChecked);
			
			mBtnNext.setEnabled(true);
			stopTimeOut();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * TimeOut listener
	 */
	private TimeoutListener onTimeOutListener = new TimeoutListener() {
		// Fires when a request does not complete in time; the host activity must be a
		// BaseActivity.
		@Override
		public void onTimeOut() {
			try {
				((BaseActivity)(getActivity())).showDefaultDialog(getString(R.string.Camera_Not_Connected), mIDefaultDialogClickListenter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Default dialog click listener
	 */
	private LifecycleListener mIDefaultDialogClickListenter = new LifecycleListener() {
		// Leaving the dialog moves the user back to the main tab.
		@Override
		public void onStop() {
			((BaseActivity)(getActivity())).moveTo(MainTab.class, null);
		}

		@Override
		public void onReset() {
		}

		@Override
		public void onStart() {
		}
	};
	
	/**
	 * connect button 선택시
	 */
	private View.OnClickListener onClickGoogleConnect = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The connect button stays disabled until the token dialog is dismissed. A separate
			// list with 166 is used, so mHeaderItemList is left untouched.
			if(mGoogleConnectButton != null)
				mGoogleConnectButton.setEnabled(false);

			startTimeOutCheck(onTimeOutListener);

			ArrayList<IntRange> headerList = new ArrayList<IntRange>();
			IntRange block = new IntRange(1, 166);
			headerList.add(block);

			mIpcRequestManager.startCommands(headerList, mDataManager);
		}
	};

	/**
	 * IPC 요청 결과 callback
	 */
	IpcCallback mIpcRequestCallBack = new IpcCallback() {
		@Override
		public void onResult(int resultType) {
			// Case 0 advances the wizard, unless the completed set was the pin setting; then it
			// only stops the timeout, closes the Google Drive popup and stays on this page.
			switch (resultType) {
				case 0 : // set 완료
					try {
						if(!isPinSetting) {
							nextStep();
						} else {
							stopTimeOut();
							isPinSetting = false;
							
							((BaseActivity)(getActivity())).dismissGDrivePopup();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1 : // 값 수신
					try {
						// A received auth URL opens the token dialog instead of refreshing. The
						// dialog is given the DataManager, dispatcher, timeout listener and
						// dismiss listener. A missing or blank URL clears the flag and shows no
						// dialog.
						if(isGettingAuthUrl) {
							stopTimeOut();
							isGettingAuthUrl = false;

							if(null != mDataManager.blobBlock) {
								String url = mDataManager.blobBlock.readString(BlobBlock.dataRange);

								if(!CameraUtils.isBlank(url)) {
									mWebViewGoogleDrive = ((BaseActivity)getActivity()).showGoogleTokenDialog( getActivity(),
                                            mDataManager, mIpcRequestManager, onTimeOutListener, mOnDismissListener, url);
									setGoogleTokenWebView(url);
								}
							}
						} else {
							refreshUI();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * google drive listener
	 */
	private ResponseDispatcher.PowerListener mGDriveListener = new ResponseDispatcher.PowerListener() {
		@Override
		public void onResponse(int resultType, PowerBlock powerBlock) {
			// Only stores the block; refreshUI reads it when onResult sees a received value, and
			// set completion is left to onResult.
			switch (resultType) {
				case 0 :
					break;
				case 1 :
					try {
						mDataManager.powerBlock = powerBlock;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * google drive auth url listener
	 */
	private ResponseDispatcher.BlobListener mGDriveAuthUrlListener = new ResponseDispatcher.BlobListener() {
		@Override
		public void onResponse(int resultType, BlobBlock blobBlock) {
			switch (resultType) {
			case 0 :
				break;
			case 1 :
				try {
					// Tells onResult that this value reply carries the auth URL rather than the
					// power setting.
					isGettingAuthUrl = true;
					mDataManager.blobBlock = blobBlock;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * google drive pin setting listener
	 */
	private ResponseDispatcher.RecordListener mGDrivePinListener = new ResponseDispatcher.RecordListener() {
		@Override
		public void onResponse(int resultType, RecordBlock recordBlock) {
			// A completed pin set marks isPinSetting, so onResult closes the popup instead of
			// advancing the wizard.
			switch (resultType) {
				case 0 :
					try {
						isPinSetting = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1 :
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Google token dialog Dismiss listener
	 * : pin setting cancel시 connect버튼 다시 활성화
	 */
	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Re-enables connect so the user can try again after the dialog closes.
			mGoogleConnectButton.setEnabled(true);
			EventNotifier.getInstance().isUse = true;
		}
	};
	
	private void setGoogleTokenWebView(String data) {
		// Nothing is loaded if the dialog returned no WebView.
		if(mWebViewGoogleDrive == null) {
			return;
		}
		
		mWebViewGoogleDrive.loadUrl(data);
	}
	
	/**
	 * Default setting을 위한 class
	 */
	final class DefaultData {
		/**
		 * Baseline that isChangeCheck compares the checkbox with.
		 */
		boolean  checked;
	}
}
