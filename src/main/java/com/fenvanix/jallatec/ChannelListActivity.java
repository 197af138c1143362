/*
 * Lets the user pick a monitor screen layout and assign a camera to each channel slot. The
 * activity builds a list adapter backed by ChannelMap, restores the saved layout from UserSettings
 * into both the adapter and the layout toolbar, and reacts to toolbar, title-bar and cell events.
 * Choosing a cell opens the camera list for a result, and the camera that comes back is written
 * into the channel map before the list redraws. Control-bar choices made here or in the camera
 * list go back to the caller as a RESULT_CLICK_CONTROLBAR result that carries the button code.
 */
package com.fenvanix.jallatec;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

public class ChannelListActivity extends ListActivity 
                              implements ChannelListAdapter.OnChannelActionListener, 
                                         MonitorLayoutToolBar.OnLayoutChangeListener,
                                         MonitorTitleBar.OnTitleListener, 
                                         TopTitleBar.OnTopTitleListener {
	private static final int CameraSelectCode = 100;
	
	private ChannelMap mChannelMap;
	private CameraList mCameraList;
	private ChannelListAdapter mAdapter;
	private MonitorTitleBar mControlBar;
	private MonitorLayoutToolBar mLayoutTool;
	private UserSettings mSettings;
	private int mRequestIndex;
	private TopTitleBar mTopTitleBar;

	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 언어변경 추가
		LocaleManager langManager = new LocaleManager(this);
		// The locale is applied before setContentView so that the inflated layout and the
		// getString calls use the chosen language.
		langManager.setLocale();

		/* set content view */
	    setContentView(R.layout.channel_list_activity);
	    /* create user settings */
	    mSettings = new UserSettings(this);
	    /* create channel map */
		mChannelMap = new ChannelMap(this);
		/* create camera list */
		mCameraList = new CameraList(this);

		/* create adapter */
		mAdapter = new ChannelListAdapter(this, mChannelMap);
		mAdapter.setOnChannelActionListener(this);

		/* set layout tool */
		mLayoutTool = (MonitorLayoutToolBar)findViewById(R.id.layouttool);
		mLayoutTool.setOnLayoutChangeListner(this);
		
		/* top title bar settings */
		mTopTitleBar = (TopTitleBar)findViewById(R.id.layout_toptitlebar);
		mTopTitleBar.setTopTitleListener(this);
		mTopTitleBar.setTitleText(getString(R.string.set_layout));
		
		/* set control bar */
		mControlBar = (MonitorTitleBar)findViewById(R.id.channel_list_controlbar);
		mControlBar.setOnTitleListener(this);
		mControlBar.setSelectedBtnLayout(true);

		/* set adapter */
		ListView listView = (ListView)findViewById(android.R.id.list);
		listView.setAdapter(mAdapter);

		// Runs last because it pushes the saved layout into both the adapter and the toolbar found
		// above.
		initScreenLayout();
	}
	
	private void initScreenLayout() {
		MonitorScreenLayout screenLayout = mSettings.screenLayout();
		mAdapter.setScreenLayout(screenLayout);
		mLayoutTool.setLayout(screenLayout);
	}
	
	/**
	 * Saves the choice first so it survives the next launch, then recomputes the adapter's section
	 * and row counts before the list is asked to redraw.
	 */
	public void onChangeLayout(MonitorScreenLayout screenLayout) {
		/* save screen layout */
		mSettings.setScreenLayout(screenLayout);
		mAdapter.setScreenLayout(screenLayout);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Has no effect here; onCreate already shows the layout button as selected.
	 */
	public void onTitleLayout() {
	}
	
	public void onTitleTour() {
		/* return to previous activity */
		finishByControlBar(MyCamDefinedConstant.ARIControlBarTour);
	}
	
	public void onTitleSetting() {
		/* return to previous activity */
		finishByControlBar(MyCamDefinedConstant.ARIControlBarAjustes);
	}
	/**
	 * The 0-based slot is kept in mRequestIndex so onActivityResult knows where to store the pick;
	 * the camera list receives it 1-based, so slot 0 is sent as channel 1.
	 */
	public void onRequestToSetCamera(int index) {
		mRequestIndex = index;
		
		Intent intent = new Intent(this, CameraListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ChannelNumber", index + 1);
		intent.putExtras(bundle);
		startActivityForResult(intent, MyCamDefinedConstant.FOAActivityCameraList);
	}
	
	/**
	 * Removes the slot's stored channel row, then redraws so the cell shows no camera.
	 */
	public void onRequestToResetCamera(int index) {
		mChannelMap.resetCameraAtIndex(index);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	/* when request in the activity is finished, this method is called */
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {

		// Only results from the camera-list request are handled; any other request code is
		// ignored.
		if (requestCode == MyCamDefinedConstant.FOAActivityCameraList) {
			if(resultCode == MyCamDefinedConstant.RESULT_CLICK_CONTROLBAR) {
				/* get control bar button code */
				finishByControlBar(data.getExtras().getInt("controlbar_result"));
			}
			else if(resultCode == MyCamDefinedConstant.ARISelectedCameraList) {
				/* save channel map in RAM and DB */
				int cameraIndex = data.getExtras().getInt("camera_list_result");
				// The returned value is a position in the camera list, resolved against the
				// current installations setting, and the camera is stored at the slot saved in
				// onRequestToSetCamera.
				Camera camera = mCameraList.cameraAtIndex(cameraIndex, mSettings.getInstallations());
				mChannelMap.setCameraAtIndex(camera, mRequestIndex);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Ends this screen and hands the pressed button code to the previous activity under
	 * controlbar_result so that activity can act on it.
	 */
	private void finishByControlBar(int code) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("controlbar_result", code);
		intent.putExtras(bundle);
		setResult(MyCamDefinedConstant.RESULT_CLICK_CONTROLBAR, intent);
		finish();
	}

	/**
	 * RESULT_CANCELED, so the caller treats it as a plain back.
	 */
	public void onTopTitleBack() {
		/* return to previous activity */
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onTopTitleSetting() {
		/* return to previous activity */
		finishByControlBar(MyCamDefinedConstant.ARIControlBarAjustes);
	}
}
