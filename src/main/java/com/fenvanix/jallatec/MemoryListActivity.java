/*
 * Shows a camera's stored recordings as a list that can be filtered by date range and event
 * category, loaded from the camera over HTTPS in pages. Each search or load-more runs
 * MemoryFileListDownload on a daemon thread. That thread calls getMemoryList to fetch the file
 * list and the event list XML, tag each file with an event type, and append it to mMemoryList
 * under that list's lock. The thread then posts to mHandler, which updates the footer and calls
 * searchMemoryListByEventCategory on the UI thread to copy the matching items into mShownList for
 * the adapter. Picking an item opens CameraPlaybackActivity, and action bar choices made here or
 * returned from playback are handed back to this screen's caller as its result.
 */
package com.fenvanix.jallatec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MemoryListActivity extends ListActivity implements
		View.OnClickListener, MemoryListAdapter.OnMemoryActionListener, MonitorActionBar.OnActionListener,
		TopTitleBar.OnTopTitleListener {

	/**
	 * Dialog id for the start-date picker; DIALOG_DATEPICKER+1 is the id of the end-date picker,
	 * and onCreateDialog switches on both.
	 */
	static final int DIALOG_DATEPICKER = 0;

	/**
	 * Request code for CameraPlaybackActivity; onActivityResult handles no other code.
	 */
	static final int ACTIVITY_PLAYBACK  		= 200;
	/**
	 * Handler message ids: DOWNLOAD_FILE dismisses the save-path alert, SET_VISIBILITY_FOOTER_VIEW
	 * recomputes the footer, and the unnamed message 0 signals that a download has finished.
	 */
	static final int DOWNLOAD_FILE	    		= 100;
	static final int SET_VISIBILITY_FOOTER_VIEW = 1;
	
	static final int EVENT_TYPE_APP_SOS 			= 0;	///< APP SOS button event
	static final int EVENT_TYPE_APP_CONTINOUS 	= 1;	///< APP Continuous SOS event
	static final int EVENT_TYPE_APP_EVENT 		= 2;	///< APP Picture event
	
	static final int EVENT_TYPE_EVENT 			= 3;	///< Test event
	static final int EVENT_TYPE_BATTERY 			= 4;	///< low battery event
	static final int EVENT_TYPE_TAMPER     		= 5;	///< cam tamper event
	
	static final int EVENT_TYPE_SENSOR 			= 6;	///< sensor event (test, tamper, low battery)
	static final int EVENT_TYPE_MOTION 			= 7;	///< sensor motion event
	static final int EVENT_TYPE_G_TAMPER	     	= 13;
	/**
	 * Some type values repeat: EVENT_TYPE_ALARM equals EVENT_TYPE_APP_EVENT and EVENT_TYPE_SOS
	 * equals EVENT_TYPE_APP_CONTINOUS, so a switch case for one also matches items of the other.
	 */
	static final int EVENT_TYPE_ALARM 			= 2;
	static final int EVENT_TYPE_SUPERVISION 		= 8;
	static final int EVENT_TYPE_SOS 				= 1;

	private TopTitleBar mTopTitleBar;
	private MonitorActionBar mActionBar;

	private MemoryListAdapter mAdapter;
	/**
	 * Every item loaded for the current range, appended by the download thread; both threads lock
	 * on this object while reading or changing it.
	 */
	private MemoryList mMemoryList;
	/**
	 * Filtered copy rebuilt by searchMemoryListByEventCategory; list positions and the FileIndex
	 * sent to playback refer to this list.
	 */
	private MemoryList mShownList;
	private Camera mCamera;
	/**
	 * Camera id from the launching intent; a negative value makes onCreate use a new Camera
	 * instead of looking one up, and the id is passed on to playback either way.
	 */
	private int mCamIdx;
	private CameraList mCameraList;
	private UserSettings mSettings;
	private MemoryListFooterCell mListFooter;
	
	private AlertDialog ArDialog;
	private AlertDialog.Builder ArDialogBuilder;

	/**
	 * Audio settings read from the launching intent and forwarded unchanged in every playback
	 * intent.
	 */
	private int mAudioFrameSize;
	private int mAudioBlockSize;
	private int mAudioBlockCount;
	
	/**
	 * Scratch date fields: onCreate, the date buttons and settingRequestTime overwrite them, and
	 * onCreateDialog seeds the pickers from them.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMin;
	private int mSec;
	
	/**
	 * mTotalListSize is the server's Total plus the items already held when that page arrived;
	 * mLoadListSize is how many file entries the latest response held.
	 */
	private int mTotalListSize;
	private int mLoadListSize;
	
	/**
	 * False makes the next startRequest clear mMemoryList first; true keeps it and appends the
	 * next page.
	 */
	private boolean mListLoadMore;
	
	/**
	 * Range bounds as epoch milliseconds in decimal strings; getMemoryList drops the last three
	 * digits to send seconds.
	 */
	private String startTime;
	private String endTime;
	
	private ProgressDialog dialog;
	
	/**
	 * Names the one download thread whose results count; volatile so a worker sees the UI thread
	 * replace or clear it.
	 */
	private volatile Thread mDownloadThread;
	
	private ArrayList<FileListXMLData> m_FileListXmlData = null;
	private ArrayList<EventListXMLData> m_EventListXmlData = null;
	
	/**
	 * Category switches used by the filter: slot 0 covers the SOS types (alarm button), slot 1 the
	 * alarm type (schedule button), slot 2 motion and the remaining types (motion button).
	 */
	boolean[] eventcategory = {true, true, true};
	
	/**
	 * Page size sent as cnt on both requests; a response with fewer file entries than this hides
	 * the footer.
	 */
	private final int REQUEST_LIST_SIZE = 15;
	
	public MemoryListActivity() {
		m_FileListXmlData = null;
		m_EventListXmlData = null;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set locale
		LocaleManager localeManager = new LocaleManager(this);
		localeManager.setLocale();
		
		setContentView(R.layout.memory_list_activity);

		// Settings
		mSettings = new UserSettings(this);

		// Camera list
		mCameraList = new CameraList(this);

		Bundle extras = getIntent().getExtras();
		// Bundle.getInt gives 0 for an absent key, so a missing CamId selects camera id 0 rather
		// than the new-Camera branch.
		mCamIdx = extras.getInt("CamId");
		if (mCamIdx >= 0) {
			mCamera = mCameraList.cameraAtId(mCamIdx,
					mSettings.getInstallations());
		}
		else {
			mCamera = new Camera();
		}

		mAudioFrameSize = extras.getInt("cam_auf_size");
		mAudioBlockSize = extras.getInt("cam_aub_size");
		mAudioBlockCount = extras.getInt("cam_aub_cnt");

		mMemoryList = new MemoryList(this);
		// The download thread fills mMemoryList; the list shows the copies the UI thread makes of it.
		mShownList = new MemoryList(this);
		// The adapter starts on the empty mShownList; each refilter later hands it a new list
		// through setMemoryList.
		mAdapter = new MemoryListAdapter(this, mShownList, mCamera);

		mTopTitleBar = (TopTitleBar) findViewById(R.id.memory_toptitlebar);
		mTopTitleBar.setTopTitleListener(this);
		mTopTitleBar.setTitleText(getString(R.string.memory) + " > " + getString(R.string.memory_list_all));
		
		mActionBar = (MonitorActionBar) findViewById(R.id.memory_list_actionbar);
		mActionBar.setOnActionListener(this);
		mActionBar.setSelectedBtnMemory(true);

		// Footer row for loading more; it starts hidden and only the SET_VISIBILITY_FOOTER_VIEW
		// message shows it. Its list position equals the item count, which onListItemClick checks.
		mListFooter = new MemoryListFooterCell(this, null);
		mListFooter.setVisibility(View.GONE);
		
		ListView listView = (ListView)findViewById(android.R.id.list);
		// The footer is added before setAdapter so that ListView wraps the adapter to include the
		// footer row.
		listView.addFooterView(mListFooter);
		listView.setAdapter(mAdapter);
		
		registerForContextMenu(listView);
		
		Button btn;
		
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		mSec = c.get(Calendar.SECOND);
		
		// Date takes the year as an offset from 1900 and a zero-based month, hence mYear-1900 with
		// the Calendar month as is.
		Date d = new Date(mYear-1900, mMonth, mDay, 0, 0, 0);
		
		SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
		String todayStr = s.format(d);
		EditText editText = (EditText)findViewById(R.id.memory_day_out_text);
		editText.setText (todayStr);
		
		Timestamp ts_out;
		// The first load runs from the fixed start below up to now, not the dates written into the
		// two text fields.
		ts_out = new Timestamp(mYear-1900,mMonth,mDay,mHour,mMin,mSec,0);
		
		// Steps back one month so the start field shows the same day a month earlier; Calendar
		// clamps the day, so day 31 becomes the last day of a 30-day month.
		c.add(Calendar.MONTH, -1);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		mSec = c.get(Calendar.SECOND);
		
		Timestamp ts_in;
		// Fixed early start built with the same 1900-based year and zero-based month convention as
		// ts_out.
		ts_in = new Timestamp(100,0,1,0,0,0,0);
		
		// getTime gives milliseconds since the epoch; getMemoryList trims these strings to
		// seconds.
		startTime = Long.toString(ts_in.getTime());
		endTime = Long.toString(ts_out.getTime());
		
		Date d2 = new Date(mYear-1900, mMonth, mDay, 0, 0, 0);
		
		SimpleDateFormat s1 = new SimpleDateFormat("dd/MM/yyyy");
		String todayStr1 = s1.format(d2);
		EditText editText1 = (EditText)findViewById(R.id.memory_day_in_text);
		editText1.setText (todayStr1);
		
		// The first load replaces the list and resets both counters before the first request.
		mListLoadMore = false;
		mTotalListSize=0;
		mLoadListSize=0;
		startRequest();

		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn_accept);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.memory_search_all);
		btn.setOnClickListener(this);
		// The 'all' range button starts selected; setButtonSelectUI keeps exactly one of the three
		// range buttons selected afterwards.
		btn.setSelected(true);
		btn = (Button) findViewById(R.id.memory_search_today);
		btn.setOnClickListener(this);
		btn.setSelected(false);
		btn = (Button) findViewById(R.id.memory_search_this_month);
		btn.setOnClickListener(this);
		btn.setSelected(false);
		btn = (Button) findViewById(R.id.memory_day_in);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.memory_day_out);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.memory_open_search);
		btn.setOnClickListener(this);
		
		ImageButton image_btn;
		image_btn = (ImageButton) findViewById(R.id.memory_close_search);
		image_btn.setOnClickListener(this);
		
		// Each category button starts in the state of its eventcategory slot: motion reads slot 2,
		// alarm slot 0, schedule slot 1.
		image_btn = (ImageButton) findViewById(R.id.memory_event_motion);
		image_btn.setOnClickListener(this);
		image_btn.setSelected(eventcategory[2]);
		image_btn = (ImageButton) findViewById(R.id.memory_event_alarm);
		image_btn.setOnClickListener(this);
		image_btn.setSelected(eventcategory[0]);
		image_btn = (ImageButton) findViewById(R.id.memory_event_schedule);
		image_btn.setOnClickListener(this);
		image_btn.setSelected(eventcategory[1]);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.memory_search_control);
	    linearLayout.setOnClickListener(this);
	}

	/**
	 * Makes the three range buttons act as a single choice and flips the selection of a tapped
	 * category button; any other id leaves the UI unchanged. find is always false here, so it only
	 * clears the other buttons.
	 */
	public void setButtonSelectUI(View v) {
		boolean find = false;
		switch(v.getId()) {
			case R.id.memory_search_all:
				Button btn_a;
				btn_a = (Button) findViewById(R.id.memory_search_all);
				btn_a.setSelected(true);
				btn_a = (Button) findViewById(R.id.memory_search_today);
				btn_a.setSelected(find);
				btn_a = (Button) findViewById(R.id.memory_search_this_month);
				btn_a.setSelected(find);
				
				break;
			case R.id.memory_search_today:
				Button btn_t;
				btn_t = (Button) findViewById(R.id.memory_search_all);
				btn_t.setSelected(find);
				btn_t = (Button) findViewById(R.id.memory_search_today);
				btn_t.setSelected(true);
				btn_t = (Button) findViewById(R.id.memory_search_this_month);
				btn_t.setSelected(find);
				
				break;
			case R.id.memory_search_this_month:
				Button btn_m;
				btn_m = (Button) findViewById(R.id.memory_search_all);
				btn_m.setSelected(find);
				btn_m = (Button) findViewById(R.id.memory_search_today);
				btn_m.setSelected(find);
				btn_m = (Button) findViewById(R.id.memory_search_this_month);
				btn_m.setSelected(true);
				
				break;
			case R.id.memory_event_motion:
			case R.id.memory_event_alarm:
			case R.id.memory_event_schedule:
				ImageButton image_btn = (ImageButton) findViewById(v.getId());
				// Flips the selection; onClick reads the new state straight after to update
				// eventcategory.
				image_btn.setSelected(image_btn.isSelected() != true);
				
				break;
		}
	}

	/**
	 * Adds Playback as item id 1 and Save as item id 2 to the long-press menu;
	 * onContextItemSelected switches on these ids.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.title_camera_menu);
		menu.add(0, 1, 0, getString(R.string.memory_playback));
		menu.add(0, 2, 0, getString(R.string.memory_save));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The position counts from the top of the list. A long press on the footer gives a
		// position equal to the shown count, so nothing happens for it.
		int index = info.position;
		Memory memory;
		Intent intent;
		Bundle bundle;
		String filename;
		int mode;

		if (index < mShownList.count()) {
			memory = mShownList.memoryAtIndex(index);
			
			// Both menu items open CameraPlaybackActivity; PlaybackMode carries the menu item id,
			// 1 or 2.
			intent = new Intent(this, CameraPlaybackActivity.class);
			
			bundle = new Bundle();
			mode = item.getItemId();
			filename = memory.mFileName;
			bundle.putInt("CamId", mCamIdx);
			bundle.putString("FileName", filename);
			bundle.putInt("FileIndex", index);
			bundle.putInt("PlaybackMode", mode);
			bundle.putInt("cam_auf_size", mAudioFrameSize);
			bundle.putInt("cam_aub_size", mAudioBlockSize);
			bundle.putInt("cam_aub_cnt", mAudioBlockCount);
			
			intent.putExtras(bundle);
			
			switch (item.getItemId()) {
			case 1: // play
				// Play passes the whole shown list, so FileIndex indexes into it, and waits for a
				// result in onActivityResult.
				intent.putExtra("MemoryList", mShownList);
				startActivityForResult(intent, ACTIVITY_PLAYBACK);
				break;
			
			case 2: // save
				boolean bValid;
				
				// Save starts only when the configured save folder exists; it is started without
				// the list and without asking for a result.
				String path = new UserSettings(this).getSaveFilePath();
				File dir = new File(path);
				bValid = dir.exists();
				
				if (bValid) {
					startActivity(intent);
				} 
				else {	//path has some problems
					String strCausePop;
					strCausePop = getString(R.string.dlg_msg_check_path);
					ArDialogBuilder = new AlertDialog.Builder(this);
					ArDialogBuilder
							.setMessage(strCausePop)
							.setPositiveButton(
									"OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// OK goes through mHandler, whose DOWNLOAD_FILE case
											// dismisses this alert.
											mHandler.sendEmptyMessage(DOWNLOAD_FILE);
										}
									});

					ArDialog = ArDialogBuilder.create();
					ArDialog.setTitle(getString(R.string.dlg_title_not_exist));
					ArDialog.show();
				}
			
				break;
				
			}
		}

		// Returning false lets the menu's normal handling continue after every item.
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		case R.id.btn_accept: 
			EditText editTextIn_text = (EditText)findViewById(R.id.memory_day_in_text);
			EditText editTextOut_text = (EditText)findViewById(R.id.memory_day_out_text);
			// Both fields must parse as dd/MM/yyyy; on a ParseException the break leaves the range
			// unchanged and sends no request.
			String check_timein = editTextIn_text.getText().toString();
			String check_timeout = editTextOut_text.getText().toString();
			SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
			
			Date d1 = null;
			Date d2 = null;
			
			try {
				d1 = s.parse(check_timein);
				d2 = s.parse(check_timeout);
			} catch (ParseException e) {
				break;
			}
			
			// Date getters return the 1900-based year and zero-based month that Timestamp's
			// constructor expects. The range runs from the start day at 00:00:00 to the end day at
			// 23:59:59 local time, and a start after the end is sent as is.
			Timestamp ts_in = new Timestamp(d1.getYear(), d1.getMonth(), d1.getDate(), 0, 0, 0, 0);
			Timestamp ts_out = new Timestamp(d2.getYear(), d2.getMonth(), d2.getDate(), 23, 59, 59, 0);
			
			startTime = Long.toString(ts_in.getTime());
			endTime = Long.toString(ts_out.getTime());

			// A new search replaces the loaded list rather than appending to it.
			mListLoadMore = false;
			startRequest();
			break;

		case R.id.memory_search_all:
		case R.id.memory_search_today:
		case R.id.memory_search_this_month:
			setButtonSelectUI(v);
			// settingRequestTime sets startTime, endTime and both date fields before startRequest
			// reads the range.
			settingRequestTime(v.getId());
			
			mListLoadMore = false;
			startRequest();
			break;

		case R.id.memory_day_in: // DIALOG_DIARYDATE
			// Seeds the start picker with the date one month back; onCreateDialog reads mYear,
			// mMonth and mDay.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -1);
			
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMin = c.get(Calendar.MINUTE);
			mSec = c.get(Calendar.SECOND);
			
			// Activity calls onCreateDialog only the first time an id is shown and reuses that
			// dialog afterwards, so these seeds only set its first opening.
			showDialog(DIALOG_DATEPICKER);
			
			break;

		case R.id.memory_day_out: // DIALOG_DIARYDATE
			Calendar cc = Calendar.getInstance();
			
			mYear = cc.get(Calendar.YEAR);
			mMonth = cc.get(Calendar.MONTH);
			mDay = cc.get(Calendar.DAY_OF_MONTH);
			
			mHour = cc.get(Calendar.HOUR_OF_DAY);
			mMin = cc.get(Calendar.MINUTE);
			mSec = cc.get(Calendar.SECOND);
			
			showDialog(DIALOG_DATEPICKER+1);
			
			break;

		// Opening the panel hides its open button; closing brings back the button and the 'all'
		// title.
		case R.id.memory_open_search:
			mTopTitleBar.setTitleText(getString(R.string.memory)+" > "+getString(R.string.memory_search_filter));
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.memory_search_control);
		    linearLayout.setVisibility(View.VISIBLE);
		    Button button = (Button) findViewById(R.id.memory_open_search);
		    button.setVisibility(View.INVISIBLE);
			
		    break;
	    
		case R.id.memory_close_search:
			mTopTitleBar.setTitleText(getString(R.string.memory)+" > "+getString(R.string.memory_list_all));
			linearLayout = (LinearLayout) findViewById(R.id.memory_search_control);
		    linearLayout.setVisibility(View.GONE);
			button = (Button) findViewById(R.id.memory_open_search);
		    button.setVisibility(View.VISIBLE);
		    
		    break;
		    
		case R.id.memory_event_motion:
		case R.id.memory_event_alarm:
		case R.id.memory_event_schedule:
			// Maps the button to its eventcategory slot; only these three ids reach this case, so
			// index ends as 0, 1 or 2.
			int index = -1;
			setButtonSelectUI(v);
			ImageButton image_btn = (ImageButton) findViewById(v.getId());
			if(v.getId() == R.id.memory_event_alarm) {
				index = 0;
			}
			else if (v.getId() == R.id.memory_event_schedule) {
				index = 1;
			}
			else if (v.getId() == R.id.memory_event_motion) {
				index = 2;
			}
			// setButtonSelectUI has already flipped the selection, so the slot takes the new
			// state.
			if(image_btn.isSelected()) {
				eventcategory[index] = true;
			}
			else {
				eventcategory[index] = false;
			}
				
			// A category change refilters the loaded items locally with no new download.
			searchMemoryListByEventCategory();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any other id.
		Dialog dialog = null;
		
		switch (id){
		case DIALOG_DATEPICKER:
			dialog = new DatePickerDialog(this, mDayInDateSetListener, mYear, mMonth, mDay);
			break;
		case DIALOG_DATEPICKER+1:
			dialog = new DatePickerDialog(this, mDayOutDateSetListener, mYear, mMonth, mDay);
			break;
		}

		return dialog;
	}

	/**
	 * Writes the picked start date into its field as dd/MM/yyyy; no request starts until accept is
	 * pressed.
	 */
	private DatePickerDialog.OnDateSetListener mDayInDateSetListener =
    	new DatePickerDialog.OnDateSetListener() {
        	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	mYear = year;
            	mMonth = monthOfYear;
            	mDay = dayOfMonth;
        		Date d = new Date(mYear - 1900, mMonth, mDay, 0, 0, 0);
        		SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
        		String st = s.format(d);
        		EditText dayInText = (EditText) findViewById(R.id.memory_day_in_text);
        		dayInText.setText (st);
            }
	};
	
	/**
	 * Writes the picked end date into its field as dd/MM/yyyy; the accept button reads it later.
	 */
	private DatePickerDialog.OnDateSetListener mDayOutDateSetListener =
    	new DatePickerDialog.OnDateSetListener() {
        	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	mYear = year;
            	mMonth = monthOfYear;
            	mDay = dayOfMonth;
        		Date d = new Date(mYear - 1900, mMonth, mDay, 0, 0, 0);
        		SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
        		String st = s.format(d);
        		EditText dayOutText = (EditText) findViewById(R.id.memory_day_out_text);
        		dayOutText.setText (st);
            }
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only a playback result of RESULT_CLICK_ACTIONBAR matters; the chosen action is passed on
		// to this activity's own caller and this screen closes. Other results are ignored.
		switch (requestCode) {
		case ACTIVITY_PLAYBACK:
			switch (resultCode) {
			case MyCamDefinedConstant.RESULT_CLICK_ACTIONBAR:
				// A missing intent leaves this screen open.
				if (intent == null) {
					break;
				}

				Bundle bundle = intent.getExtras();
				int result = bundle.getInt("actionbar_result");
		
				finishByActionBar(result);
				break;
			}
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView list_view, View view, int index,
			long id) {
		
		// Positions below the shown count are items; they open playback in mode 1 with the shown
		// list.
		if (index < mShownList.count()) {
			Memory memory = mShownList.memoryAtIndex(index);
				
			Intent intent = new Intent(this, CameraPlaybackActivity.class);
				
			Bundle bundle = new Bundle();
			int mode = 1;
			String filename = memory.mFileName;
			bundle.putInt("CamId", mCamIdx);
			bundle.putString("FileName", filename);
			bundle.putInt("FileIndex", index);
			bundle.putInt("PlaybackMode", mode);
			bundle.putInt("cam_auf_size", mAudioFrameSize);
			bundle.putInt("cam_aub_size", mAudioBlockSize);
			bundle.putInt("cam_aub_cnt", mAudioBlockCount);
			
			intent.putExtras(bundle);
			intent.putExtra("MemoryList", mShownList);
			startActivityForResult(intent, ACTIVITY_PLAYBACK);
			
			return;
		}
		else if(index ==mMemoryList.count()) {
			if(mMemoryList.count() < mTotalListSize ) {	//Load more memory
				
				//Set end time to one second before the last loaded item
				Memory curMemory = mMemoryList.memoryAtIndex(index-1);
				Timestamp curTimeStamp = curMemory.mStartTime;
				Date curDate = new Date(curTimeStamp.getTime() - 1000);
				
				endTime = Long.toString(curDate.getTime());
				// Load-more keeps the current list and startTime; only the end of the range moves.
				mListLoadMore = true;
				startRequest();
				
				return;
			}
		}
	}
	
	/**
	 * Clearing mDownloadThread first makes any running older worker fail its thread check and
	 * insert nothing into the list being cleared. The new thread is recorded before start so that
	 * its own check passes.
	 */
	protected void startRequest() {
		mDownloadThread = null;
		if(mListLoadMore == false) {
			synchronized (mMemoryList) {
				mMemoryList.deleteAll();
			}
		}
	
		//Create a request to obtain memory recordings and events.
		MemoryFileListDownload dThread = new MemoryFileListDownload();
		Thread thread = new Thread(dThread);
		mDownloadThread = thread;
		// Daemon, so an unfinished download does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
		// Cancelable progress dialog; mHandler dismisses it on any message.
		dialog = ProgressDialog.show(this, "", getString(R.string.dlg_msg_memorylist_loading), true, true);
	}
	
	/**
	 * Runs on the UI thread. It copies each loaded item whose category switch is on into a new
	 * list, makes that the shown list and asks the handler to recompute the footer. The copy runs
	 * under mMemoryList's lock because the download thread may be appending at that moment.
	 */
	protected void searchMemoryListByEventCategory() {
		MemoryList memoryList = new MemoryList(this);
		Memory memory;
		int type;
		int eventType = -1;
		synchronized (mMemoryList) {
		for(int i=0; i < mMemoryList.count(); ++i) {
			memory = mMemoryList.memoryAtIndex(i);
			type = memory.mEvnetType;

			// Types 0 and 1 map to slot 0, type 2 to slot 1, and types 3 to 8 and 13 to slot 2,
			// the same mapping getMemoryList uses when tagging items.
			switch(type) {
			case EVENT_TYPE_APP_SOS:
			case EVENT_TYPE_SOS:
				eventType = 0;
				break;
			case EVENT_TYPE_ALARM:
				eventType = 1;
				break;
			case EVENT_TYPE_MOTION:
				eventType = 2;
				break;
				
			case EVENT_TYPE_EVENT:
			case EVENT_TYPE_BATTERY:
			case EVENT_TYPE_TAMPER:
			case EVENT_TYPE_SENSOR:
			case EVENT_TYPE_SUPERVISION:
				eventType = 2;
				break;
			
			case EVENT_TYPE_G_TAMPER:
				eventType = 2;
				break;
			}
			
			if(eventcategory[eventType] == true) {
				memoryList.insertMemory(memory);
			}
		}
		}
		// The footer message is queued and handled after this method returns, so it sees the
		// counts as they are then.
		mHandler.sendEmptyMessage(SET_VISIBILITY_FOOTER_VIEW);
		mShownList = memoryList;
		// The adapter and mShownList get the same new list object, so item clicks index what is
		// displayed.
		mAdapter.setMemoryList(memoryList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the download thread. It fetches one page of files and one of events for startTime to
	 * endTime, builds a Memory per file and appends it. It returns 0, or the first non-zero file
	 * result it meets.
	 */
	protected int getMemoryList() {
		//time (in second)
		String get_start_time = startTime.substring(0, startTime.length()-3);
		String get_end_time = endTime.substring(0, endTime.length()-3);
		
		ArrayList<FileListXMLData> File_List_XmlData;
		ArrayList<EventListXMLData> Event_List_XmlData;
		File_List_XmlData = getFileListXmlData(mCamera, get_start_time, get_end_time);	
		Event_List_XmlData = getEventListXmlData(mCamera, get_start_time, get_end_time);
		
		int result=0;
		FileListXMLData MyDataFile = null;
		Iterator<FileListXMLData> itrFile = File_List_XmlData.iterator();
		// Counts every returned entry, ERROR entries included, for the footer's full-page test.
		mLoadListSize = File_List_XmlData.size();
		
		while (itrFile.hasNext()){	//File List iteration
			MyDataFile = itrFile.next();
			
			//sos, alarm, motion
			boolean flag[]={false, true, false};
			int eventType=-1;
			
			EventListXMLData MyDataEvent = null;
			Iterator<EventListXMLData> itrEvent = Event_List_XmlData.iterator();
			Memory memory;
			
			memory = new Memory();
			memory.mEvnetType = 2; //Set type alarm icon, default
			memory.mDuration = Integer.parseInt(MyDataFile.f_duration);
			memory.mFileName = MyDataFile.f_filename;
			memory.mFrames = Integer.parseInt(MyDataFile.f_frames);
			memory.mNum = Integer.parseInt(MyDataFile.f_number);
			// The server gives seconds and Timestamp wants milliseconds.
			memory.mStartTime = new Timestamp(Long.parseLong(MyDataFile.f_start_time)*1000);

			//Checking event type
			while (itrEvent.hasNext()){		//Event List iteration
				MyDataEvent = itrEvent.next();
				eventType = Integer.parseInt(MyDataEvent.e_event_type);
				
				// The file's result is checked on each event pass. A non-zero result ends the
				// whole load and returns it, leaving files already appended in place; with no
				// events the check never runs.
				if (0 != (result = Integer.parseInt(MyDataFile.f_result))){
					return result;
				}
				
				// Example: a file with a motion event and then an SOS event gets type 7, then 0; a
				// later motion event is ignored because slot 2 is already set.
				if (MyDataFile.f_filename.toString().equals(MyDataEvent.e_filename)){
					
					int index = -1;
					switch(eventType) {
					case EVENT_TYPE_APP_SOS:
					case EVENT_TYPE_SOS:
						index = 0;
						break;
					case EVENT_TYPE_ALARM:
						index = 1;
						break;
					case EVENT_TYPE_MOTION:
						index = 2;
						break;
						
					case EVENT_TYPE_EVENT:
					case EVENT_TYPE_BATTERY:
					case EVENT_TYPE_TAMPER:
					case EVENT_TYPE_SENSOR:
					case EVENT_TYPE_SUPERVISION:
						index = 2;
						break;
						
					case EVENT_TYPE_G_TAMPER:
						index = 2;
						break;
					}
					if(index != -1) {
						if (false == flag[index]){
		
							flag[index] = true;
							memory.mEvnetType = eventType;
						}
					}
				}
				
				// Stops scanning once both the SOS and motion slots are set, since with slot 1
				// preset no later event can change the type.
				if (flag[0] && flag[1] && flag[2]){
					break;
				}
			}

			//Insert to memory list
			synchronized (mMemoryList) {
				// Only the thread still named in mDownloadThread may append, so a superseded
				// download drops its items.
				if (Thread.currentThread() == mDownloadThread) {
					mMemoryList.insertMemory(memory);
				}
			}
		}
		return result;
	}

	public ArrayList<FileListXMLData> getFileListXmlData(Camera cam, String from, String to) {
		String ipaddr = cam.mHostname;
		String port = Integer.toString(cam.mHttpsPort);
		String http = "https";
		String postUrl = "/getXMLFiles_page";	//Make page url
		int cnt = REQUEST_LIST_SIZE;		//Request number of list, 15 items
		String parameter = "from="+from.trim()+"&to="+to.trim()+"&cnt="+cnt;

		XmlPullParserFactory factory;
		XmlPullParser parser;
		int parserEvent;
		FileListXMLData myData  = null;

		m_FileListXmlData = new ArrayList<FileListXMLData>();

		String URLtmp = http + "://" + ipaddr + ":" + port + postUrl;
		URLtmp = URLtmp + "?" + parameter;
		
		//Download the file list XML and parse it
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			CHttpUtil chup = new CHttpUtil();
			String html_code_from_camera = chup.DownloadHtml(URLtmp, null);
			// Strips every newline and tab, including any inside element text, before parsing.
			html_code_from_camera = html_code_from_camera.replace("\n", "");
			html_code_from_camera = html_code_from_camera.replace("\t", "");
			parser.setInput(new StringReader(html_code_from_camera));
			parserEvent =   parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT){
				switch (parserEvent) {
					case XmlPullParser.START_DOCUMENT:
					{
						System.out.println("Start document");
					} break;
					case XmlPullParser.END_DOCUMENT:
					{
						System.out.println("End document");
					} break;
					case XmlPullParser.START_TAG:
						String someTag = parser.getName();
						
						// An ERROR element becomes an entry holding the error id as its result
						// plus the description; getMemoryList reads that result when checking
						// files.
						if (someTag.equals("ERROR")) {
							myData = new FileListXMLData();
							for (int i=0; i<parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).equals("idError")) {
									myData.f_result = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals("dsError")) {
									myData.f_resDesc = parser.getAttributeValue(i);
								}
							}
							m_FileListXmlData.add(myData);
						}
						else {
							if (someTag.equals("VCYCLE")) {
								// Only the first attribute is checked for Total. The count already
								// held is added because a load-more keeps earlier pages; e.g. 15
								// loaded and Total 22 give 37.
								if (parser.getAttributeName(0).equals("Total")){
									mTotalListSize = Integer.parseInt(parser.getAttributeValue(0)) + mMemoryList.count();
								}
							}
							// A VIDEO element starts a new entry with result 0; its child tags
							// fill the fields, and its end tag adds the entry to the list.
							if (someTag.equals("VIDEO")) {
								myData = new FileListXMLData();
								myData.f_result = "0";
								for (int m = 0; m < parser.getAttributeCount(); m++) {
									if (parser.getAttributeName(m).equals("number")) {
										myData.f_number = parser.getAttributeValue(m);
									}
								}
							}
							if (someTag.equals("FILENAME")) {
								// nextText reads the element's text and leaves the parser on its
								// end tag, so the following next() moves past it.
								myData.f_filename = parser.nextText();
							}else if (someTag.equals("TIMESTAMP")) {
								myData.f_start_time = parser.nextText();
							} else if (someTag.equals("FRAMES")) {
								myData.f_frames = parser.nextText();
							} else if (someTag.equals("DURATION")) {			
								myData.f_duration = parser.nextText();
							} 
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("VIDEO")) {
							m_FileListXmlData.add(myData);
							myData = null;
						}
						break;
					case XmlPullParser.TEXT:
						
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
			String exp = e.getMessage();
			System.out.println(exp);
		}
		return m_FileListXmlData;
	}

	/**
	 * Same request and parse flow as getFileListXmlData, for /getXMLEvent_page; each EVENT gives
	 * the event type and the FILE name that getMemoryList matches against file names.
	 */
	public ArrayList<EventListXMLData> getEventListXmlData(Camera cam, String from, String to) {
		String ipaddr = cam.mHostname;
		String port = Integer.toString(cam.mHttpsPort);
		String http = "https";
		String postUrl = "/getXMLEvent_page";	//Make page url
		int cnt = REQUEST_LIST_SIZE;		//Request number of list, 15 items
		String parameter = "from="+from.trim()+"&to="+to.trim()+"&cnt="+cnt;

		XmlPullParserFactory factory;
		XmlPullParser parser;
		int parserEvent;
		EventListXMLData myData = null;

		m_EventListXmlData = new ArrayList<EventListXMLData>();

		String URLtmp = http + "://" + ipaddr + ":" + port + postUrl;
		URLtmp = URLtmp + "?" + parameter;

		//Download the event list XML and parse it
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			CHttpUtil chup = new CHttpUtil();
			String html_code_from_camera = chup.DownloadHtml(URLtmp, null);
			html_code_from_camera = html_code_from_camera.replace("\n", "");
			html_code_from_camera = html_code_from_camera.replace("\t", "");
			parser.setInput(new StringReader(html_code_from_camera));
			parserEvent =   parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT){
				switch (parserEvent) {
					case XmlPullParser.START_DOCUMENT:
					{
						System.out.println("Start document");
					} break;
					case XmlPullParser.END_DOCUMENT:
					{
						System.out.println("End document");
					} break;
					case XmlPullParser.START_TAG:
						String someTag = parser.getName();
						
						if (someTag.equals("ERROR")) {
							myData = new EventListXMLData();
							for (int i=0; i<parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).equals("idError")) {
									myData.e_result = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals("dsError")) {
									myData.e_resDesc = parser.getAttributeValue(i);
								}
							}
							m_EventListXmlData.add(myData);
						}
						else {
							if (someTag.equals("VALARM")) {
								parser.getAttributeName(0).equals("Total");
							}
							if (someTag.equals("EVENT")) {
								myData = new EventListXMLData();
								myData.e_result = "0";
								for (int m = 0; m < parser.getAttributeCount(); m++) {
									if (parser.getAttributeName(m).equals("number")) {
										myData.e_number = parser.getAttributeValue(m);
									}
									if (parser.getAttributeName(m).equals("eventtype")) {
										myData.e_event_type = parser.getAttributeValue(m);
									}
								}
							}
							if (someTag.equals("FILE")) {
								myData.e_filename = parser.nextText();
							} else if (someTag.equals("TIME_START")) {
								myData.e_start_time = parser.nextText();
							} else if (someTag.equals("FRAME_START")) {
								myData.e_start_frame = parser.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("EVENT")) {
							m_EventListXmlData.add(myData);
							myData = null;
						}
						break;
					case XmlPullParser.TEXT:
						
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
			String exp = e.getMessage();
			System.out.println(exp);
		}

		return m_EventListXmlData;
	}

	/**
	 * Worker body: builds the list, then signals the UI with message 0 only if it is still the
	 * current download. An exception ends it quietly, so no message is sent and the progress
	 * dialog stays until the user cancels it.
	 */
	class MemoryFileListDownload implements Runnable{
		public void run(){
			try{
				getMemoryList();

				if (Thread.currentThread() == mDownloadThread) {
					mHandler.sendEmptyMessage(0);
				}

			} catch (Exception e){
				//Do nothing
			}
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread, where views and mShownList may be changed.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// List Refresh
			
			// Fill Memory List View
			if(msg.what == 0){
				
				//Update footer with loaded and total item counts
				mListFooter.setTotalFileNumber(mMemoryList.count(), mTotalListSize);
				searchMemoryListByEventCategory();
			}
			else if(msg.what == SET_VISIBILITY_FOOTER_VIEW) {
				// The footer shows only when more items remain, the latest page was full, and all
				// three categories are on. Example: 15 loaded of 37 after a 15-entry page shows
				// it, while a 7-entry page hides it.
				if (mTotalListSize > mMemoryList.count() && mLoadListSize >= REQUEST_LIST_SIZE) {
					if (true == eventcategory[0] && true == eventcategory[1] && true == eventcategory[2]) {
						mListFooter.setVisibility(View.VISIBLE);
					}
					else {
						mListFooter.setVisibility(View.GONE);
					}
				}
				else {
					mListFooter.setVisibility(View.GONE);
				}
			}
			else if(msg.what == DOWNLOAD_FILE) {
				ArDialog.dismiss();
			}
			// Every message closes the loading dialog.
			if(dialog != null) dialog.dismiss();
		}
	};

	/**
	 * Sets the range for a range button. endTime is now; startTime is one month ago for 'all',
	 * today at 00:00:00 for 'today', or the first of this month at 00:00:00 for 'this month'; any
	 * other id leaves the start at now. Both date fields are rewritten to match.
	 */
	void settingRequestTime(int btn)
	{
		Calendar c = Calendar.getInstance();
		
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		mSec = c.get(Calendar.SECOND);
		
		Date d_out = new Date(mYear-1900, mMonth, mDay, 0, 0, 0);
		SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
		String todayStr = s.format(d_out);
		EditText editText = (EditText)findViewById(R.id.memory_day_out_text);
		editText.setText (todayStr);
		
		Timestamp ts_out;
		ts_out = new Timestamp(mYear-1900,mMonth,mDay, mHour,mMin,mSec,0);
		
		// All = last month
		// Month = first day of this month
		// Today = today 00:00
		switch(btn) {
		case R.id.memory_search_all:
			c.add(Calendar.MONTH, -1);
			break;
		case R.id.memory_search_today:
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			break;
		case R.id.memory_search_this_month:
			// Moves back mDay-1 days to reach day 1, e.g. on day 17 it adds -16.
			c.add(Calendar.DATE, (mDay*-1)+1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			break;
		}

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		mSec = c.get(Calendar.SECOND);
		
		// Built from the fields with zero nanoseconds, so leftover milliseconds in c do not carry
		// over into startTime.
		startTime = Long.toString((new Timestamp(mYear-1900,mMonth,mDay,mHour,mMin,mSec,0)).getTime());
		endTime = Long.toString(ts_out.getTime());
		
		Date d2 = new Date(mYear-1900, mMonth, mDay, 0, 0, 0);
		
		SimpleDateFormat s1 = new SimpleDateFormat("dd/MM/yyyy");
		String todayStr1 = s1.format(d2);
		EditText editText1 = (EditText)findViewById(R.id.memory_day_in_text);
		editText1.setText (todayStr1);
	}
	
	/**
	 * Adapter callback; opens playback the same way a list tap does, with the index into
	 * mShownList.
	 */
	@Override
	public void onPlaybackMemory(int index) {
		// The index is used directly on the shown list with no range check.
		Memory memory = mShownList.memoryAtIndex(index);
		Intent intent = new Intent(this, CameraPlaybackActivity.class);
		
		Bundle bundle = new Bundle();
		int mode = 1;
		String filename = memory.mFileName;
		bundle.putInt("CamId", mCamIdx);
		bundle.putString("FileName", filename);
		bundle.putInt("FileIndex", index);
		bundle.putInt("PlaybackMode", mode);
		bundle.putInt("cam_auf_size", mAudioFrameSize);
		bundle.putInt("cam_aub_size", mAudioBlockSize);
		bundle.putInt("cam_aub_cnt", mAudioBlockCount);
		
		intent.putExtras(bundle);
		
		intent.putExtra("MemoryList", mShownList);
		startActivityForResult(intent, ACTIVITY_PLAYBACK);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		//Set locale
		LocaleManager localeManager = new LocaleManager(this);
		localeManager.setLocale();
		
		FrameLayout frame_search = (FrameLayout) findViewById(R.id.frame_searchbox);
		FrameLayout hori_frame_search = (FrameLayout) findViewById(R.id.hori_frame_searchbox);
		LinearLayout memo_search_control = (LinearLayout) findViewById(R.id.memory_search_control);
		LinearLayout list_layout = (LinearLayout) findViewById(R.id.layout_list);
		LinearLayout action_controls = (LinearLayout) findViewById(R.id.layout_memory_list_controls);
		LinearLayout event_controls = (LinearLayout) findViewById(R.id.layout_event_control);
		LinearLayout event_btn = (LinearLayout) findViewById(R.id.layout_event_btn);
		LinearLayout search_box = (LinearLayout) findViewById(R.id.layout_open_searchbox);
		MonitorActionBar actionbar = (MonitorActionBar) findViewById(R.id.memory_list_actionbar);
		Button open_search_btn = (Button) findViewById(R.id.memory_open_search);
		// Emptying both frames first detaches list_layout and the search panel, so they can be
		// added again without still having a parent.
		frame_search.removeAllViews();
		hori_frame_search.removeAllViews();
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT) { //default
			frame_search.setVisibility(View.VISIBLE);
			hori_frame_search.setVisibility(View.VISIBLE);
			actionbar.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			actionbar.setLayoutParams(params);
			
			event_controls.setLayoutParams(params);
			event_controls.setBackgroundResource(R.drawable.bg_bottom_bar);
			search_box.setGravity(Gravity.RIGHT);
			open_search_btn.setBackgroundResource(R.drawable.btn_memory_open); 
			open_search_btn.setText(R.string.memory_search_filter);
			action_controls.setOrientation(LinearLayout.VERTICAL);
			event_controls.setOrientation(LinearLayout.HORIZONTAL);
			event_btn.setOrientation(LinearLayout.HORIZONTAL);
			hori_frame_search.addView(list_layout);
			frame_search.addView(memo_search_control);
			FrameLayout.LayoutParams framelayoutparam = (FrameLayout.LayoutParams) memo_search_control.getLayoutParams();
			framelayoutparam.width = FrameLayout.LayoutParams.MATCH_PARENT;
			framelayoutparam.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			memo_search_control.setLayoutParams(framelayoutparam);
			// action_controls is emptied before children are added back, so each child is attached
			// once, in the order for this orientation.
			action_controls.removeAllViews();
			action_controls.addView(event_controls, 0);
			action_controls.addView(hori_frame_search, 1);
			action_controls.addView(actionbar, 2);
		} else {
			frame_search.setVisibility(View.VISIBLE);
			hori_frame_search.setVisibility(View.VISIBLE);
			actionbar.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			actionbar.setLayoutParams(params);
			
			event_controls.setLayoutParams(params);
			event_controls.setBackgroundResource(R.drawable.bg_left_bar);
			search_box.setGravity(Gravity.CENTER);
			open_search_btn.setBackgroundResource(R.drawable.hori_btn_memory_open); 
			open_search_btn.setText(R.string.btn_date);
			action_controls.setOrientation(LinearLayout.HORIZONTAL);
			event_controls.setOrientation(LinearLayout.VERTICAL);
			event_btn.setOrientation(LinearLayout.VERTICAL);
			hori_frame_search.addView(list_layout);
			hori_frame_search.addView(memo_search_control);
			FrameLayout.LayoutParams framelayoutparam = (FrameLayout.LayoutParams) memo_search_control.getLayoutParams();
			framelayoutparam.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			framelayoutparam.height = FrameLayout.LayoutParams.MATCH_PARENT;
			memo_search_control.setLayoutParams(framelayoutparam);
			action_controls.removeAllViews();
			action_controls.addView(actionbar, 0);
			action_controls.addView(event_controls, 1);
			
			action_controls.addView(hori_frame_search, 2);
		}
	}

	@Override
	public void onTopTitleBack() { 
		// Back returns RESULT_CANCELED, unlike the action bar paths, which return
		// RESULT_CLICK_ACTIONBAR.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onTopTitleSetting() { 
		finishByActionBar(MyCamDefinedConstant.ARIControlBarAjustes);
	}
	
	/**
	 * onCreate marks the memory button selected, and tapping it does nothing here.
	 */
	public void onActionMemory() { }
	public void onActionBiAudio() {
		finishByActionBar(MyCamDefinedConstant.ARIActionBarBiAudio);
	}
	
	public void onActionRecord() { 
		finishByActionBar(MyCamDefinedConstant.ARIActionBarGrabar);
	}
	
	public void onActionCapture() { 
		finishByActionBar(MyCamDefinedConstant.ARIActionBarCaptura);
	}
	
	public void onActionCrop() { 
		finishByActionBar(MyCamDefinedConstant.ARIActionBarZoom);
	}	

	/**
	 * Returns the chosen action to the caller in actionbar_result with RESULT_CLICK_ACTIONBAR and
	 * closes. Used by the action bar, the title bar's settings button and results forwarded from
	 * playback.
	 */
	private void finishByActionBar(int actionType) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("actionbar_result", actionType);
		intent.putExtras(bundle);
		setResult(MyCamDefinedConstant.RESULT_CLICK_ACTIONBAR, intent);
		finish();
	}
}
