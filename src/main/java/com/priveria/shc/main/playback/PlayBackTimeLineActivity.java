/*
 * Shows one camera's recorded segments for a single day on a timeline and starts playback of a
 * chosen segment. On create, or on a new intent, it reads the date and camera identifiers from the
 * extras. It then sends a paged record-search request, and the registered listener gathers each
 * page's records into mSortMap, keyed by start time. Once the page count derived from the total
 * count is reached, the merged list fills the shared static mTimeList, and the timeline view draws
 * it. The time picker, the prev/next buttons and view drags then move mCurrentCalendar. Play
 * authenticates through mLiveCertificateMgr and, on success, opens PlayBackLive with the selected
 * segment's index and times.
 */
package com.priveria.shc.main.playback;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeMap;

import unnamed.CameraUtils;
import unnamed.ConnectionCallback;
import unnamed.FieldDescriptor;
import unnamed.PacketBuilder;
import unnamed.ResponseDispatcher;
import unnamed.ScheduleRecord;
import unnamed.RecordSearchPayload;
import unnamed.TimeUpdateListener;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;

public class PlayBackTimeLineActivity extends BaseActivity implements TimeUpdateListener
{
	//Static
	private static final String TAG = PlayBackTimeLineActivity.class.getSimpleName();
	/**
	 * Milliseconds allowed for each page request before onTimeOutListener navigates back; the
	 * timer is restarted for every page.
	 */
	private static final int TIMELINE_TIME_OUT = 30000;
	public static final String EXTRAS_EVENT_STATUS = "extrasEventStatus";
	public static final String EXTRAS_EVENT_TOTAL_DATA_COUNT = "extrasEventTotalDataCount";
	/**
	 * Page size used to derive the page count: 1601 total records gives 1601 / 800 = 2 remainder
	 * 1, so 3 pages are requested.
	 */
	public static final int MAX_PAGE_RESULT_COUNT = 800; 

	/**
	 * Static, so it is shared by every instance of this activity. initData clears it, the back
	 * handlers and the authentication failure callbacks set it to null, and the search listener
	 * recreates it when it is null.
	 */
	public static ArrayList<TimeLineData> mTimeList = new ArrayList<TimeLineData>();	
	//View
	private ImageButton mPlayImageButton;
	private Button mPrevEventButton,
	mNextEventButton;
	private TextView mEventTimeTextView,
	mCurrentDateTextView;  	
	private SearchTimeLineView mTimeView;	
    //Data
	private String mCurrentDate = null,
	mCurrentDateToSend = null,
	mJid = null,
	mPrivateKey = null,
	mModelName = null;	
	/**
	 * Timeline cursor. It is null until the final page of a search arrives, and its time of day is
	 * changed by changeTime. Segment lookups compare its milliseconds for exact equality with
	 * segment starts.
	 */
	private GregorianCalendar mCurrentCalendar;
	private TimePickerDialog mTimePickerDialog = null;
	
	private PacketBuilder mXmppIPC = null;
	/**
	 * mMonth is used as a zero-based month: it goes straight into Date and GregorianCalendar, and
	 * getPlayTime adds one. mPageNumber is the 1-based page sent with each request.
	 */
	private int mYear = 0,
	 mMonth = 0,
	 mDay = 0,
	 mPageNumber = 1,
	 mOptionType = 0,
	 mTotalDataCount = 0;
	
	/**
	 * When getPlayTime receives this value as hourOfDay, it keeps the matched segment's own start
	 * time instead of a picked hour and minute.
	 */
	final private static int START_TIME_NONE = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.play_back_time_line);		
		// The order matters: initData resets paging and reads the extras that initUI and the
		// request use, and initCallback registers the listener before the request is sent.
		initData();
		initUI();
		initTimeLine();
		initCallback();
		getRequestRecordDetailEvent(mOptionType);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// The new intent is stored first so that getIntent in initData returns the new extras
		// rather than the previous date.
		setIntent(intent);
		super.onNewIntent(intent);
		initData();
		initUI();
		initTimeLine();
		initCallback();
		getRequestRecordDetailEvent(mOptionType);
	}

	/**
	 * Method Info : Init data.
	 */
	private void initData()
	{
		try
		{
			// A new search starts at page one with an empty map and list, so results from a
			// previous date are not merged in.
			mPageNumber = 1;
			mSortMap.clear();
			if(mTimeList == null)
			{
				mTimeList = new ArrayList<TimeLineData>();
			}
			else
			{
				mTimeList.clear();
			}
			
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				mJid = bundle.getString("JID");
				mPrivateKey = bundle.getString("privateKey");
				mOptionType = bundle.getInt(EXTRAS_EVENT_STATUS);
				mTotalDataCount = bundle.getInt(EXTRAS_EVENT_TOTAL_DATA_COUNT);
				mCurrentDate = bundle.getString("extrasDate");
				// The date extra must be three dot-separated numbers; split takes a regex, so the
				// dot is escaped. A missing or malformed value throws here, the exception is
				// caught below, and the remaining fields keep their earlier values.
				String dateArray[] = mCurrentDate.split("\\.");
				mYear = Integer.parseInt(dateArray[0]);
				mMonth = Integer.parseInt(dateArray[1]);
				mDay = Integer.parseInt(dateArray[2]);
				// This Date constructor takes the year minus 1900 and a zero-based month:
				// "2023.4.9" yields 9 May 2023, shown as "09.05.2023" and sent as "2023.05.09".
				Date date = new Date(mYear-1900, mMonth, mDay);
				SimpleDateFormat sendSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
				mCurrentDate = simpleDateFormat.format(date);
				mCurrentDateToSend = sendSimpleDateFormat.format(date);
			}

			// The model name decides which event token getRequestRecordDetailEvent sends.
			if(!CameraUtils.isBlank(mJid))
			{
				mModelName =  mRosterManager.getModelName(mJid);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Method Info : Init UI.
	 */
	private void initUI()
	{
		loadTittleBar(true, false);
		setTittleText(R.string.memory_events_timeline_tittle);  
		mPlayImageButton = (ImageButton)findViewById(R.id.playImageButton);
		mPrevEventButton = (Button)findViewById(R.id.prevEventButton);
		mNextEventButton = (Button)findViewById(R.id.nextEventButton);
		mEventTimeTextView = (TextView)findViewById(R.id.eventTimeTextView);
		mCurrentDateTextView = (TextView)findViewById(R.id.currentDateTextView);
		
		if(!CameraUtils.isBlank(mCurrentDate))
		{
			mCurrentDateTextView.setText(mCurrentDate);
		}
		
		mEventTimeTextView.setOnClickListener(onClickListener);
		mPlayImageButton.setOnClickListener(onClickListener);
		mPrevEventButton.setOnClickListener(onClickListener);
		mNextEventButton.setOnClickListener(onClickListener);
	}

	/**
	 * Method Info : Init TimeLine.
	 */
	private void initTimeLine()
	{
		mTimeView = (SearchTimeLineView) findViewById(R.id.searchTimeLineView);    
		mTimeView.setArrowView((ArrowView)findViewById(R.id.arrowView));
		// Registers this activity as the TimeUpdateListener, so dragging the timeline calls
		// onUpdateTime.
		mTimeView.setITimeLineCallBack(PlayBackTimeLineActivity.this); //Sets the callback to detect.
	}

	@Override
	public void initCallback()
	{
		if(mXmppIPC == null)
		{
			mXmppIPC = PacketBuilder.getInstance();
		}	

		// A new dispatcher is built on each call with only timeLineListener set, so only
		// record-search replies are routed to this screen.
		ResponseDispatcher responseDispatcher = new ResponseDispatcher();
		responseDispatcher.timeLineListener = onReceiveCmdRecordSearchDetailListener;
		mReceiveChatManager.setPushCallback(this, responseDispatcher);
	}

	/**
	 * Method Info : Request Record Search Detail Event.
	 * 
	 * @param optionType
	 */
	private void getRequestRecordDetailEvent(int optionType)
	{
		// Searches a single day: the start and end dates are equal, the current page number goes
		// into slot4, and the event token goes into slot12.
		ScheduleRecord searchData = new ScheduleRecord();
		searchData.setStartDate(mYear, mMonth, mDay);
		searchData.setEndDate(mYear, mMonth, mDay);

		boolean isP6410 = CameraUtils.isP6410Model(mModelName);
		int getEventToken = 3; 
		// The token depends on optionType and, for cases 0 and 3, on whether the model is P6410.
		// An unlisted optionType keeps the default, which is the same as case 1.
		switch(optionType)
		{
		case 0:
			getEventToken = isP6410 ? 9 : 10;
			break;

		case 1:
			getEventToken = 3;
			break;

		case 2:
			getEventToken = 7;
			break;

		case 3:
			getEventToken = isP6410 ? 8 : 9;
			break;

		default:
			break;
		}
			
		searchData.writeInt(ScheduleRecord.slot4, mPageNumber);
		searchData.setSlot12(getEventToken);

		// The timer starts before sending, so a missing reply still ends in onTimeOutListener.
		startTimeOutCheck(TIMELINE_TIME_OUT, onTimeOutListener); // Execution timeout detection .
		mXmppIPC.setCommand(59, 7);
		mXmppIPC.packSendPacket(searchData.data, true, mJid);
	}

	@Override
	public void onBackPressed()
	{
		// The shared list is dropped. While the popup manager is marked in use, the calendar
		// screen is brought back with the same extras instead of finishing this activity.
		if(mTimeList != null)
		{
			mTimeList.clear();
			mTimeList = null;
		}
		
		if(mPopupManager != null && mPopupManager.isUse)
		{
			moveTo(PlayBackCalendarActivity.class, getIntent().getExtras());
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onTopTitleBack()
	{
		if(mTimeList != null)
		{
			mTimeList.clear();
			mTimeList = null;
		}
		if(mPopupManager != null && mPopupManager.isUse)
		{
			moveTo(PlayBackCalendarActivity.class, getIntent().getExtras());
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Method Info : get SearchEvent.
	 * 
	 * @param hourOfDay
	 * @param minute
	 * @param second
	 */
	private GregorianCalendar getSearchEvent(int hourOfDay, int minute, int second)
	{
		// Returns null when there are no segments, so the picker shows the no-record toast.
		if(mTimeList == null || mTimeList.isEmpty())
		{
			return null;
		}
		// The picked time is placed on the date of the first segment. The loop returns the start
		// of the first segment whose inclusive range contains it: picking 10:03 inside
		// 10:00:00–10:05:00 returns 10:00:00.
		GregorianCalendar choiceCalendar = new GregorianCalendar();		
		GregorianCalendar calendar = mTimeList.get(0).startTime;
		choiceCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, second);
		long choiceCalendarTime = choiceCalendar.getTimeInMillis();

		for(int i = 0; i < mTimeList.size(); i++)
		{
			TimeLineData timeLineData = mTimeList.get(i);
			GregorianCalendar tmpStartTime = timeLineData.startTime;
			GregorianCalendar tmpEndTime = timeLineData.endTime;
			long startTime = tmpStartTime.getTimeInMillis();
			long endTime = tmpEndTime.getTimeInMillis();

			if(startTime <= choiceCalendarTime && choiceCalendarTime <= endTime )
			{
				return tmpStartTime;
			}
		}
		return null;		          
	}

	/**
	 * Method Info : change Time and Draw.
	 * 
	 * @param hourOfDay
	 * @param minute
	 * @param second
	 */
	private void changeTime(int hourOfDay, int minute, int second)
	{
		// The text is always updated, but the cursor and the drawing move only after a search has
		// produced mCurrentCalendar. Its date part is left unchanged.
		setTimeTextView(hourOfDay, minute, second);
		if(mCurrentCalendar != null)
		{
			mCurrentCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCurrentCalendar.set(Calendar.MINUTE, minute);
			mCurrentCalendar.set(Calendar.SECOND, second);
			mTimeView.setTimeAndDraw(mCurrentCalendar);		  
		}
	}

	/**
	 * Method Info : set Time Text.
	 * 
	 * @param hourOfDay
	 * @param minute
	 * @param second
	 */
	private void setTimeTextView(int hourOfDay, int minute, int second)
	{
		if(mEventTimeTextView != null)
		{
			String hourTimeString = null;
			String minuteTimeString = null;
			String secondTimeString = null;
			// Each field is padded to two digits, so 7:5:9 is shown as 07:05:09.
			hourTimeString = hourOfDay < 10 ? "0"+ String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
			minuteTimeString = minute < 10 ? "0"+ String.valueOf(minute) : String.valueOf(minute);
			secondTimeString = second < 10 ? "0"+ String.valueOf(second) : String.valueOf(second);
			mEventTimeTextView.setText( hourTimeString + ":"+ minuteTimeString  +  ":"+ secondTimeString);		  
		}
	}

	private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{			
			// The picker has no seconds, so 0 is used. The cursor then snaps to the hour and
			// minute of the containing segment's start, with seconds set to zero.
			GregorianCalendar choiceCalendar = getSearchEvent(hourOfDay, minute, 0);				 
			if(choiceCalendar != null)
			{
				int selectHour = choiceCalendar.get(Calendar.HOUR_OF_DAY);
				int selectMinute = choiceCalendar.get(Calendar.MINUTE);
				changeTime(selectHour, selectMinute, 0);
				//Play TimeLine
				String[] playTime = getPlayTime(hourOfDay, minute); 
				String playbackStartTime = null;
				String playbackEndTime = null;
				if(playTime != null && playTime.length > 1)
				{
					playbackStartTime = playTime[0];
					playbackEndTime = playTime[1];
				}				
				
				playPlaybackLive(playbackStartTime, playbackEndTime);  
			}
			else
			{
				// No segment contains the picked time, so nothing plays.
				ToastHelper.makeText(getApplicationContext(), getString(R.string.not_save_record), Toast.LENGTH_LONG) ;
				ToastHelper.setGravity(Gravity.CENTER);
				ToastHelper.show();
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int btnId = v.getId();
			switch(btnId)
			{
			case R.id.playImageButton :
				clickPlayButton();
				break;
				
			case R.id.eventTimeTextView :
				int hourOfDay = 0;
				int minute = 0;
				// The picker opens at the cursor's time, or at 00:00 before any results exist.
				if(mCurrentCalendar != null)
				{
					hourOfDay = mCurrentCalendar.get(Calendar.HOUR_OF_DAY);
					minute= mCurrentCalendar.get(Calendar.MINUTE);
				}
				
				// Any earlier dialog is dismissed, so only one picker is shown at a time.
				if(mTimePickerDialog != null)
				{
					mTimePickerDialog.dismiss();
					mTimePickerDialog = null;
				}
				mTimePickerDialog = new TimePickerDialog(PlayBackTimeLineActivity.this, onTimeSetListener, hourOfDay, minute, true);
				mTimePickerDialog.setTitle(null);
				mTimePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		        {
		            @Override
		            public void onDismiss(DialogInterface dialog)
		            {
		            	// isUse is cleared while the picker is open and restored on dismiss. The
		            	// back handlers read it to choose between returning to the calendar and
		            	// the default back.
		            	mPopupManager.isUse = true;
		            }
		        });
				mTimePickerDialog.show();
				mPopupManager.isUse = false;
				break;
				
			case R.id.prevEventButton :
				// Steps to the previous or next segment, wrapping at either end; see
				// moveEventArrow.
				moveEventArrow(false);//isForward = false;
				break;
				
			case R.id.nextEventButton :
				moveEventArrow(true); //isForward = true;
				break;
			}
		}
	};

	/**
	 * Method Info :  Click Play Button. 
	 */
	private void clickPlayButton()
	{
		// Passing null times makes onSuccess leave out the playbackStartTime and playbackEndTime
		// extras, so only the play position is sent.
		String playbackStartTime = null;
		String playbackEndTime = null;
		playPlaybackLive(playbackStartTime, playbackEndTime);
	}
	
	private void playPlaybackLive(final String playbackStartTime, final String playbackEndTime)
	{		
		if (mLiveCertificateMgr != null)
		{
			// The callback is replaced on every play request and must be set before
			// connectWithPassword, which reports through it.
			mLiveCertificateMgr.callback = new ConnectionCallback()
			{				
				@Override
				public void onUserStop(int mode, int cameraVer, String userId,
						byte[] systemDataArrays) 
				{
					//on User Stop procedures 
					if(mTimeList != null)
					{
						mTimeList.clear();
						mTimeList = null;
					}
					
					// onUserStop and onFail both drop the shared list and show the password
					// dialog.
					showChangePasswordDialog();
				}
				
				@Override
				public void onTimeOut()
				{
					ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
					ToastHelper.show();
				}
				
				@Override
				public void onSuccess(int mode, String storeUserId, String receiptUserId, byte[] systemDataArrays)
				{
					//on Success procedures 
					try
					{
						
						// Index of the segment whose start equals the cursor, or -1 when none
						// matches.
						final int playPosition = getPlayTimePosition();
						
						// The current extras are reused, with the authentication results added. If
						// the intent has no extras, sendData is null, the resulting exception is
						// caught, and no navigation happens.
						Bundle sendData = getIntent().getExtras();			 				
						
						sendData.putString("privateKey", storeUserId);
						sendData.putString("JID", receiptUserId);							
						sendData.putBoolean("modePlayback", true);
						sendData.putByteArray("systemData", systemDataArrays);					
						sendData.putInt("extrasPlayBackPlayPosition", playPosition);
						sendData.putString("extrasDate", mCurrentDateToSend);

						// Explicit times are sent only when both are non-blank.
						if((!CameraUtils.isBlank(playbackStartTime) && !CameraUtils.isBlank(playbackEndTime)))
						{
							sendData.putString("playbackStartTime", playbackStartTime);							
							sendData.putString("playbackEndTime", playbackEndTime);							
						}					 
						Intent intent = new Intent();
						intent.putExtras(sendData);									
						moveTo(PlayBackLive.class, intent);						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFail()
				{
					//on Fail procedures 
					if(mTimeList != null)
					{
						mTimeList.clear();
						mTimeList = null;
					}
					
					showChangePasswordDialog();
				}
			};
		
			mLiveCertificateMgr.connectWithPassword(0, mJid, mPrivateKey);
		}
	}
	
	/**
	 * Method Info : Move to Activity.
	 * 
	 * @param actName
	 * @param intent
	 */
	private void moveTo(Class<?> actName, Intent intent)
	{		
	    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task,
	    // finishing the activities above it, and delivers the intent through onNewIntent.
	    intent.setClass(this.getApplicationContext(), actName);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);
	}
	
	/**
	 * 
	 * Method Info : get Play Time.
	 * 
	 * @param hourOfDay
	 * @param minute
	 */
	private String[] getPlayTime(int hourOfDay, int minute)
	{
		// Finds the segment whose start equals the cursor and copies its start and end fields. If
		// none matches, both stay 00:00:00. With 2023, mMonth 4, day 9, a picked time of 10:03 and
		// a segment ending at 10:05:00, it returns "20230509T100300Z" and "20230509T100500Z".
		int sh = 0, sm = 0, ss = 0;
		int eh = 0, em = 0, es = 0;
		
		for(int i = 0; i < mTimeList.size(); i++)
		{
			TimeLineData timeLineData = mTimeList.get(i);
			GregorianCalendar startTime = timeLineData.startTime;
			GregorianCalendar currentCalendarTime = mCurrentCalendar;
			if(currentCalendarTime != null && startTime != null )
			{
				if(currentCalendarTime.getTimeInMillis() == startTime.getTimeInMillis())
				{
					GregorianCalendar tmpStartTime = timeLineData.startTime;
					GregorianCalendar tmpEndTime = timeLineData.endTime;
					sh = tmpStartTime.get(Calendar.HOUR_OF_DAY);
					sm = tmpStartTime.get(Calendar.MINUTE);
					ss = tmpStartTime.get(Calendar.SECOND);        		  	        		  
					eh = tmpEndTime.get(Calendar.HOUR_OF_DAY);
					em = tmpEndTime.get(Calendar.MINUTE);
					es = tmpEndTime.get(Calendar.SECOND);

					break;
				}        		  
			}        	  	
		}		

		// mMonth is zero-based, so one is added for the string.
		int month = mMonth+1;		

		String monthToSend = month < 10 ? "0"+ String.valueOf(month) : String.valueOf(month);
		String dayToSend = mDay < 10 ? "0"+ mDay:String.valueOf(mDay);
		
		String hourToSend = sh < 10? "0"+ String.valueOf(sh) : String.valueOf(sh);
		String minuteToSend = sm < 10? "0"+ String.valueOf(sm) : String.valueOf(sm);
		String secondToSend = ss < 10? "0"+ String.valueOf(ss) : String.valueOf(ss);
		
		if(hourOfDay != START_TIME_NONE)
		{
			hourToSend = hourOfDay < 10? "0"+ String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
			minuteToSend = minute < 10? "0"+ String.valueOf(minute) : String.valueOf(minute);
			secondToSend = "00"; //second is fixed for 0.
		}	
				
		String endHourToSend = eh < 10 ? "0"+ String.valueOf(eh) : String.valueOf(eh);
		String endMinuteToSend = em < 10? "0"+ String.valueOf(em) : String.valueOf(em);
		String endSecondToSend = es < 10? "0"+ String.valueOf(es) : String.valueOf(es);
		
		return new String[]{String.format("%s%s%sT%s%s%sZ", mYear, monthToSend, dayToSend, hourToSend, minuteToSend, secondToSend)
									, String.format("%s%s%sT%s%s%sZ", mYear, monthToSend, dayToSend, endHourToSend, endMinuteToSend, endSecondToSend)};		
	}	
	
	/**
	 * Method Info : Get Play Time Position. 
	 */
	private int getPlayTimePosition()
	{
		// Returns -1 when the list is null or no segment start equals the cursor.
		int timeLinePlayTime = -1;
		for(int i = 0; mTimeList != null && i <mTimeList.size(); i++)
		{
			TimeLineData timeLineData = mTimeList.get(i);
			GregorianCalendar startTime =timeLineData.startTime;	
			GregorianCalendar currentCalendarTime = mCurrentCalendar;
			if(currentCalendarTime != null && startTime != null )
			{
				if(currentCalendarTime.getTimeInMillis() == startTime.getTimeInMillis())
				{
					timeLinePlayTime = i;
					break;
				}        		  
			}
		}
		return timeLinePlayTime;        	  
	}

	private ResponseDispatcher.TimeLineListener onReceiveCmdRecordSearchDetailListener = new ResponseDispatcher.TimeLineListener()
	{
		@Override
		public void onResponse(int recevieResult, final RecordSearchPayload timeLineTable)
		{
			// Only result 1 is handled. Any other result does nothing and leaves the timeout
			// running.
			switch(recevieResult)
			{
			case 1 :
				if(timeLineTable != null)
				{					
					TreeMap<Long, TimeLineData> sortMap = mSortMap;

					try
					{		
						//Add Data
						int endTimeIndex = 20;
						// Each record's fields sit at offsets that advance by 69 per record. The
						// start fields are six 4-wide values from offset 20, and the end fields
						// are six more from offset 44. Record 2's start year is at 20 + 138 = 158.
						int stopTimeIndex = 72;      		  					
						int recordCount = timeLineTable.readInt(RecordSearchPayload.slot16);
						for (int index = 0; index < recordCount; index++)
						{            			 
							int indexNumber = index;				
							int year = timeLineTable.readInt(FieldDescriptor.of(endTimeIndex +(indexNumber * 69),4)); //class Year
							int month = timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 4 +(indexNumber * 69),4)); //class  Month
							int date =  timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 8 + (indexNumber * 69),4)); ////class  Date 
							int hour = timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 12 + (indexNumber * 69),4)); //class  Hour
							int minute = timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 16 + (indexNumber * 69),4)); //class  Minute
							int second = timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 20+  (indexNumber * 69),4)); //class  Second        		                 

							int stopTime= timeLineTable.readInt(FieldDescriptor.of(stopTimeIndex + (indexNumber * 69),1));	 
							int BSTimeType = timeLineTable.readInt(FieldDescriptor.of(77+ (indexNumber* 69),1)); 
							int eventTkn = timeLineTable.readInt(FieldDescriptor.of(81 + (indexNumber * 69),1));

							int eYear = timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 24 +(indexNumber * 69),4)); //tail Year
							int eMonth = timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 28 +(indexNumber * 69),4)); //tail Month
							int eDate =  timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 32 +(indexNumber * 69),4)); //tail Date 
							int eHour = timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 36 +(indexNumber * 69),4)); //tail Hour
							int eMinute= timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 40 +(indexNumber * 69),4)); //tail Minute
							int eSecond = timeLineTable.readInt(FieldDescriptor.of(endTimeIndex + 44 + (indexNumber * 69),4)); //tail Second											

							//Class.
							GregorianCalendar startRecordTime = new GregorianCalendar(year, month, date, hour, minute,second);
							GregorianCalendar endRecordTime = new GregorianCalendar(eYear, eMonth, eDate, eHour, eMinute,eSecond);
							TimeLineData timeLineData = new TimeLineData();
							timeLineData.startTime = startRecordTime;
							timeLineData.endTime = endRecordTime;
							// add TimeLineData .
							if(sortMap != null)
							{
								//Duplication check.
								TimeLineData instanceTimeLineData = sortMap.get(startRecordTime.getTimeInMillis());
								// When start times repeat, the first record seen is kept, so later
								// pages cannot replace an earlier entry.
								if(instanceTimeLineData == null )
								{
									sortMap.put(startRecordTime.getTimeInMillis(), timeLineData);
								}
							}
						}
					}
					catch(Exception e)
					{
						// A failed read stops the rest of this page's records, but paging and
						// display still continue below.
						e.printStackTrace();
					}

					if(mTimeList == null)
					{
						mTimeList = new ArrayList<TimeLineData>();
					}

					//Check Time.
					int resultCount = timeLineTable.readInt(RecordSearchPayload.slot16);
					// Ceiling division: a total of 0 gives 0 pages, which is not above page 1, so
					// the search completes after the first reply.
					int totalPageCount = mTotalDataCount / MAX_PAGE_RESULT_COUNT;
					int restTotalDataCount = mTotalDataCount % MAX_PAGE_RESULT_COUNT;
					totalPageCount = restTotalDataCount > 0? totalPageCount + 1 : totalPageCount;
					
					if(totalPageCount > mPageNumber)
					{
						//It is necessary to call more for more results. 
						stopTimeOut(false);
						mPageNumber++;
						getRequestRecordDetailEvent(mOptionType);
						return;
					}
					else
					{
						// Pageing Option init.
						mPageNumber = 1;

						if(mSortMap == null)
						{
							return;
						}

					    // addTimeLines fills the parallel startTimes and endTimes lists from the
					    // accumulated map.
					    timeLineTable.addTimeLines(mSortMap);
						ArrayList<GregorianCalendar> startList = timeLineTable.startTimes;
						ArrayList<GregorianCalendar> endList = timeLineTable.endTimes;
						
						if(startList != null && endList != null)
						{
							//Set Current Calendar Time
							GregorianCalendar calendar = startList.get(0);

            			    if(mCurrentCalendar != null)
            			    {
            			    	mCurrentCalendar = null;
            			    }
            			    // The cursor is a copy of the first start, with milliseconds cleared
            			    // so that exact comparisons against segment starts can match.
            			    mCurrentCalendar = new GregorianCalendar();
            			    mCurrentCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            			    mCurrentCalendar.set(Calendar.MILLISECOND, 0);

							// A pair is added to the shared list only when both its start and end
							// are present.
							for(int i = 0; i < startList.size(); i++)
							{
								GregorianCalendar startCalendar = startList.get(i);	
								GregorianCalendar endCalendar = endList.get(i);
								if(startCalendar != null && endCalendar != null)
								{
									TimeLineData timeLineData = new TimeLineData();
									timeLineData.startTime = startCalendar;
									timeLineData.endTime = endCalendar;
									mTimeList.add(timeLineData);
								}					
							}
						}
					}					 
				}	
				// refreshUI then calls changeTime(0, 0, 0), which moves the cursor to 00:00:00 on
				// that date. After that the timeout is stopped.
				refreshUI();
				stopTimeOut();	             
				break;
			}			
		}
	};

	/**
	 * Entries are removed only in initData, so results from earlier pages of the current search
	 * stay in the map and are passed to addTimeLines.
	 */
	final TreeMap<Long, TimeLineData> mSortMap = new TreeMap<Long, TimeLineData>();	
	
	/**
	 * Leaves the screen through the normal back handling, then shows a connection toast.
	 */
	private TimeoutListener onTimeOutListener = new TimeoutListener()
	{
		@Override
		public void onTimeOut()
		{
			onBackPressed();
			
			ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
			ToastHelper.show();          
		}
	};
	  
	/**
	 * Method Info : Move Event Arrow.
	 * 
	 * @param isForward
	 */
	private void moveEventArrow(boolean isForward)
	{
		// Finds the segment whose start equals the cursor and moves to its neighbour, wrapping
		// around: with 3 segments, forward from index 2 goes to 0 and back from index 0 goes to 2.
		// If the cursor matches no start, nothing moves. A null cursor throws, and the exception
		// is caught below.
		try
		{
			if(mTimeList != null)
			{
				for(int i = 0; i <mTimeList.size(); i++)
				{
					TimeLineData  timeLineData = mTimeList.get(i);
					if(timeLineData == null)
					{
						return;
					}
					GregorianCalendar startTime = timeLineData.startTime;
					if(startTime == null)
					{
						return;
					}
					long arrowHour = mCurrentCalendar.getTimeInMillis();
					long itemHour = startTime.getTimeInMillis();

					if(arrowHour == itemHour)
					{
						int position = i;

						if(isForward == true)
						{
							position++;
							if(mTimeList.size() != position)
							{
								position = position;	          		  
							}
							else
							{
								position = 0;
							}              
						}
						else
						{
							position--;
							if(position < 0)
							{
								position = mTimeList.size() -1;
							}
						}

						timeLineData = mTimeList.get(position);	        		
						if(timeLineData == null)
						{
							return;
						}
						startTime = timeLineData.startTime;
						if(startTime == null)
						{
							return;
						}
						changeTime(startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND));
						break;
					}         
				}         	  
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}    

	@Override
	public void onUpdateTime(int time)
	{
		// time is seconds since midnight: 3725 becomes 1 hour, 2 minutes and 5 seconds.
		int hour = time / 3600; // hour
		int minute = (time-(hour * 3600))/ 60; // minute
		int second = time - ((hour * 3600) + (minute * 60)); // second
		changeTime(hour, minute, second);
	}

	/**
	 * Method Info : Refresh UI. 
	 */
	public void refreshUI()
	{
		// Hands the current list to the view, forces a redraw through surfaceCreated, and resets
		// the displayed time and the cursor to midnight.
		mTimeView.setTimeLineDataList(mTimeList); //Pass as a parameter TimeLine data list.
		mTimeView.surfaceCreated((SurfaceHolder) null); // and re-draw.
		changeTime(0, 0, 0);
	}
}
