/*
 * Lets the user pick one installation number, or all of them, and then opens the camera monitor
 * for that choice. onCreate reads the XML camera records, the login result and the customer name
 * from the launching intent. setInstallationsList then builds a list of distinct installation
 * numbers, from those records when the login succeeded and from the stored CameraList otherwise.
 * Tapping a row records it both in mNumInst and in the adapter's selected index. The accept button
 * calls viewCameraList, which rebuilds the stored cameras and the ChannelMap slots, saves the
 * choice in UserSettings and starts CameraMonitorActivity.
 */
package com.fenvanix.jallatec;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class InstallationsActivity extends ListActivity implements View.OnClickListener, TopTitleBar.OnTopTitleListener {

	/**
	 * When mLoginResult equals this value, the XML records are used; any other value falls back to
	 * the cameras already stored in CameraList.
	 */
	private int LOGIN_OK = 0;

	private int mLoginResult;
	/**
	 * Stays empty until a row is tapped; onClick then falls back to the adapter's selected row,
	 * which is index 0 by default.
	 */
	private String mNumInst = "";
	private String mCustomer = "";

	/**
	 * Replaced with the localized "all" label in setInstallationListView; onClick compares the
	 * chosen text against it and turns a match into the literal "ALL" that the camera-list methods
	 * test for.
	 */
	private String ALL_CAMERA = "ALL";

	private ArrayList<String> m_array_list;
	private ArrayList<XmlData> m_xmlData;

	private CameraList mCameraList;
	private ChannelMap mChannelMap;

	private ListView mInstallationsList;
	private InstListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.installations_activity);

		new TopTitleBar(this, null);

		TopTitleBar titleBar;
		titleBar = (TopTitleBar) findViewById(R.id.installations_toptitlebar);
		titleBar.setVisiableAllTextBox(false);
		titleBar.disableSettingButton();
		titleBar.setTopTitleListener(this);

		Intent  intent = getIntent();
		m_xmlData = intent.getParcelableArrayListExtra("xml_camera_list");
		// getExtras is dereferenced directly, so the launching intent must carry extras.
		mLoginResult = intent.getExtras().getInt("login_result");
		mCustomer = intent.getExtras().getString("login_customer");

		Button btn = (Button)findViewById(R.id.btn_accept);
		btn.setOnClickListener(this);

		TextView welcome = (TextView) findViewById(R.id.text_welcome_customer);
		welcome.setText(mCustomer);

		mCameraList = new CameraList(this);
		mChannelMap = new ChannelMap(this);

		mInstallationsList = (ListView) findViewById(android.R.id.list);

		m_array_list = new ArrayList<String>();

		// Must run after mCameraList and mInstallationsList are assigned, because the list is
		// built from the former and may restyle the latter.
		setInstallationListView();
	}

	private void setInstallationListView() {
		setInstallationsList();

		// Uses the same string resource as the extra row added in setInstallationsList, so onClick
		// can recognize that row by its text.
		ALL_CAMERA = getString(R.string.text_all);

		mAdapter = new InstListAdapter(this,m_array_list);
		mInstallationsList.setAdapter(mAdapter);

		mInstallationsList.setOnItemClickListener(onItemClick);
	}

	// ----------------------------------------------------------------------------------------
	// Initialize installations list
	// 1. LOGIN_OK  -> m_xmlData
	// 2. LOGIN_FAIL -> CameraList
	// ----------------------------------------------------------------------------------------
	private void setInstallationsList() {
		if (LOGIN_OK == mLoginResult) {
			if ( m_xmlData == null ) return;
			for (XmlData xml : m_xmlData) {
				String itemData = xml.d_NUMINST;
				// Empty and repeated numbers are skipped, so records for installations "A", "A",
				// "B" give the two rows "A" and "B".
				if (itemData != null && !itemData.equals("") && !m_array_list.contains(itemData)) {
					m_array_list.add(itemData);
				}
			}
		}
		else {
			if ( mCameraList.count() <= 0 ) return;

			for (int i = 0 ; i < mCameraList.count(); i++ ) {
				Camera camera = mCameraList.cameraAtIndex(i);

				String itemData = camera.mNumInstallation;
				if (itemData != null && !itemData.equals("") && !m_array_list.contains(itemData)) {
					m_array_list.add(itemData);
				}
			}
		}

		// The "all" row is appended only when at least two distinct installations exist; "A", "B"
		// becomes "A", "B", all, while a single installation is shown alone.
		if (m_array_list.size() > 1) {
			m_array_list.add(getString(R.string.text_all));
			mInstallationsList.setBackgroundResource(R.drawable.bg_center_list);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_accept) {
			if (mNumInst.equals("")) {
				// With no rows nothing happens; otherwise the highlighted row's text is used,
				// which is row 0 if the user never tapped.
				if (mAdapter.getCount() <= 0) return;
				mNumInst = mAdapter.getViewText(mAdapter.getSelectedList());
			}
			if ( mNumInst.equals(ALL_CAMERA)) {
				viewCameraList("ALL");
				return;
			}

			viewCameraList(mNumInst);
		}
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The selection lives in two places: the adapter index drives the check mark, and
			// mNumInst drives onClick. notifyDataSetChanged redraws the rows so only the tapped
			// one shows its mark.
			InstListAdapter adapter = (InstListAdapter) parent.getAdapter();
			adapter.setSelectedList(position);
			InstListCell item = (InstListCell)view;
			mNumInst = item.getText();
			adapter.notifyDataSetChanged();
		}
	};

	// ----------------------------------------------------------------------------------------
	// parsing xml data and set camera list object CameraList
	// ----------------------------------------------------------------------------------------
	private void viewCameraList(String numInst) {

		// The cameras must be stored and mapped before the installation is saved and the monitor
		// activity starts.
		if ( LOGIN_OK == mLoginResult ) {
			setCameraList(numInst);
		}
		else {
			setCameraListFromOldData(numInst);
		}

		// installation 설정
		UserSettings settings = new UserSettings(this);
		settings.setInstallations(numInst);

		// Create intent
		Intent activity = new Intent(this, CameraMonitorActivity.class);
		startActivity(activity);
	}

	private void setCameraList(String numInst) {
		// The old list is captured before deleteAllCamera so that audio and tour settings can be
		// carried over by camera name.
		ArrayList<Camera> old_list = mCameraList.all();

		if ( m_xmlData == null ) return;

		mCameraList.deleteAllCamera();
		mChannelMap.resetAllChannel();

		int rank = 0;
		int index = 0;
		for ( XmlData data : m_xmlData ) {
			Camera cam = new Camera();

			cam.mCamid = rank + 1;
			cam.mRank = rank;
			cam.mName = data.d_descrip;
			cam.mHostname = data.d_IP;

			// A missing movement port defaults to 80; the HTTP port below has no such default.
			if ( data.d_MovPort == null ) {
				cam.mPort = 80;
			}
			else {
				cam.mPort = Integer.parseInt(data.d_MovPort);
			}

			cam.mHttpsPort = Integer.parseInt(data.d_HttpPort);

			cam.mUsername = data.d_User;
			cam.mPassword = data.d_Password;

			if ( data.d_connection.toString().equals("remote") ) {
			}
			else if ( data.d_connection.toString().equals("local") ) {
			}

			cam.mChannel = 2;
			cam.mRotate = false;		// default : No_Rotate
			cam.mAudio = true;

			// Settings come from the first stored camera with the same name; new cameras have
			// audio on and default tour values.
			for (int i = 0; i < old_list.size(); i++) {
				if (cam.mName.equals(old_list.get(i).mName)) {
					cam.mAudio = old_list.get(i).mAudio;
					cam.mTour = old_list.get(i).mTour;
					cam.mTourTime  = old_list.get(i).mTourTime;
					break;
				}
			}

			if ( data.d_NUMINST != null ) {
				cam.mNumInstallation = data.d_NUMINST;
			}

			if ( data.d_Mac != null ) {
				cam.mMacAddress = data.d_Mac;
			}


			if ( !cam.mHostname.equals("0.0.0.0") ) {
				mCameraList.insertCamera(cam);

				if ( !numInst.equals("ALL") && !numInst.equals(cam.mNumInstallation) ) {
					rank = rank + 1;
					continue;
				}

				mChannelMap.setCameraAtIndex(cam, index);
				index = index +1;

				rank = rank + 1;
			}
		}
	}

	private void setCameraListFromOldData(String numInst) {
		ArrayList<Camera> old_list = mCameraList.all();
		mChannelMap.resetAllChannel();

		// The map is already cleared, so an empty store leaves every channel reset.
		if ( old_list.size() <= 0 ) return;

		int index = 0;
		// Every non-null stored camera of the chosen installation gets the next slot, in list order.
		for ( int i = 0; i < old_list.size(); i++ ) {
			Camera cam = old_list.get(i);

			if ( cam == null ) continue;
			if ( !numInst.equals("ALL") && !numInst.equals(cam.mNumInstallation) ) continue;
			mChannelMap.setCameraAtIndex(cam, index);
			index++;
		}
	}


	/**
	 * Shows the installation strings from the list it was given, sharing that list rather than
	 * copying it, and tracks a single selected index that starts at 0.
	 */
	public class InstListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<String> mList;
  	    private int mIndexSelected;
		public InstListAdapter(Context c, ArrayList<String> list){
   	    	mList = list;
			mContext = c;
			mIndexSelected = 0;
  	    }
		public int getCount() {
			return mList.size();
		}

		// set selected
  	    public void setSelectedList(int index) {
			mIndexSelected = index;
  	    }

  	    // return Selected index
		public int getSelectedList() {
			return mIndexSelected;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public String getViewText(int index) {
			return mList.get(index);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is created on every call rather than reusing convertView; only the row at
			// mIndexSelected shows the check mark.
			InstListCell view = new InstListCell(mContext, position);
			view.setText(mList.get(position));

			if ( mIndexSelected == position ) {
				view.setSelectedCell(true);
			}
			else {
				view.setSelectedCell(false);
			}
			return view;
		}
	}

	/**
	 * One list row inflated from installation_list_cell; the text it shows is what onItemClick
	 * reads back into mNumInst.
	 */
	public class InstListCell extends LinearLayout {
		private int mIndex;
		private TextView mTextView;
		private ImageView mCheck;

		public InstListCell(Context context, int index){
		    super(context);

		    LayoutInflater layoutInflater  =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    layoutInflater.inflate(R.layout.installation_list_cell, this ) ;
		    mTextView = (TextView) findViewById(R.id.installation_text);
		    mCheck = (ImageView) findViewById(R.id.installation_list_selected_flag);
		    mIndex = index;
		 }

		public int getIndex() {
			return mIndex;
		}

		public void setText(String SText) {
			mTextView.setText(SText);
     	}

		public String getText() {
			return mTextView.getText().toString();
		}

  	    public void setSelectedCell(boolean bSelected) {
			if ( bSelected ) {
				mCheck.setVisibility(View.VISIBLE);
			}
  	    	else {
				// INVISIBLE keeps the mark's space, so selected and unselected rows share the same
				// layout.
				mCheck.setVisibility(View.INVISIBLE);
			}
  	    }

  	    public void setBackGround(int res) {
  	    	setBackgroundResource(res);
  	    }
	}


	@Override
	public void onTopTitleSetting() {
	}

	@Override
	public void onTopTitleBack() {
		this.finish();
	}
}
