/*
 * Shows a month calendar for one camera, marks the days that hold recordings, and lets the user
 * pick a recorded day and an event type to open the timeline. onCreate and onNewIntent build the
 * grid through setCalendar, register the two response listeners and send a month time search; that
 * reply sets hasRecord on the day cells. Tapping a recorded day starts four record searches
 * (continuous, motion, audio, manual), and each reply sends the next one. The types with a
 * non-zero count fill the type dialog, and picking one opens PlayBackTimeLineActivity. Each
 * request starts a timeout that leads back to CameraHome.
 */
package com.priveria.shc.main.playback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.CameraHome;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import unnamed.CameraUtils;
import unnamed.CounterBlock;
import unnamed.DataManager;
import unnamed.DateBlock;
import unnamed.ResponseDispatcher;
import unnamed.ScheduleRecord;
import unnamed.RecordSearchPayload;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.PacketBuilder;

public class PlayBackCalendarActivity extends BaseActivity
{
  private static final String TAG = PlayBackCalendarActivity.class.getSimpleName();
  /**
   * Event type codes. They are used as request selectors, as the values in spinnerDataList and as
   * indexes into SPINNER_RESOURCE, so their order must match that array.
   */
  public static final int CONTINUOUS_RECORDING = 0;
  public static final int MOTION_DETECTION = 1;
  public static final int AUDIO_DETECTION = 2;
  public static final int MANUAL_RECORD = 3;
  public static final int DEFAULT_EVENT = -1;
  private GridView mCalendarGridView = null;
  private TextView mMonthTextView = null;
  private Button typeButton = null;
  private ImageButton movePrevMonthImageButton = null;
  private ImageButton moveNextMonthImageButton = null;
  private ImageButton prevMonthImageButton = null;
  private ImageButton nextMonthImageButton = null;
  /**
   * Always holds day 1 of the month on screen between calls, because setCalendar ends with a net
   * month change of zero.
   */
  private GregorianCalendar mCalendar;
  /**
   * Cells of the calendar grid in display order. These are the previous month's tail, the whole
   * shown month, then the next month's head up to a multiple of 7.
   */
  private ArrayList<DayInfo> mDayArray = new ArrayList();
  private DayAdapter mCalendarAdapter = null;
  private DataManager mDataManager = null;
  private String mJid = null;
  private String mPrivateKey = null;
  private String mClickDate = null;
  private String mModelName = null;
  private int mOptionType = 0;
  private static final int MOVE_NEXT_MONTH = 1;
  private static final int MOVE_PREV_MONTH = -1;
  /**
   * The day whose event types are being queried. When it is null, getRequestRecordEvent sends
   * nothing and the record-search reply handler returns, so setting it to null ends a running
   * query chain.
   */
  private DayInfo mDayInfo = null;
  /**
   * Maps an event type code to the record count from its last search reply. The dialog reads it to
   * pass the count to the timeline.
   */
  private HashMap<Integer, Integer> typeTotalDataCountMap = new HashMap();
  /**
   * Indexed by the event type code, so code 2 shows the audio detection label.
   */
  private final int[] SPINNER_RESOURCE = { R.string.continuous_recording, R.string.Motion_Detection, R.string.Audio_Detection, R.string.manual_recording };
  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
  {
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      try
      {
        // The bounds check keeps getDay from throwing if the grid changed since the tap.
        if ((PlayBackCalendarActivity.this.mCalendarAdapter != null) && (PlayBackCalendarActivity.this.mCalendarAdapter.getCount() > position))
        {
          DayInfo dayInfo = PlayBackCalendarActivity.this.mCalendarAdapter.getDay(position);
          if (dayInfo == null) {
            return;
          }
          // A tap on a cell from a neighbouring month moves the calendar one month toward that
          // cell instead of selecting it. The clicked date is compared with mCalendar, which is
          // day 1 of the shown month.
          if (dayInfo.month != PlayBackCalendarActivity.this.mCalendar.get(Calendar.MONTH))
          {
            Calendar calendar = Calendar.getInstance();
            calendar.set(dayInfo.year, dayInfo.month, dayInfo.day);
            PlayBackCalendarActivity.this.moveCalendar(calendar.getTimeInMillis() > PlayBackCalendarActivity.this.mCalendar.getTimeInMillis() ? MOVE_NEXT_MONTH : MOVE_PREV_MONTH);
            return;
          }
          PlayBackCalendarActivity.this.mCalendarAdapter.selectedPosition = position;
          PlayBackCalendarActivity.this.mCalendarAdapter.notifyDataSetChanged();
          // Only days flagged by the month search start the four-step type query, beginning with
          // continuous recording. Other days clear the types, disable the type button and show a
          // toast.
          if (dayInfo.hasRecord)
          {
            PlayBackCalendarActivity.this.spinnerDataList.clear();
            PlayBackCalendarActivity.this.mDayInfo = dayInfo;
            PlayBackCalendarActivity.this.getRequestRecordEvent(CONTINUOUS_RECORDING);
          }
          else
          {
            PlayBackCalendarActivity.this.spinnerDataList.clear();
            PlayBackCalendarActivity.this.mDayInfo = null;
            PlayBackCalendarActivity.this.refreshSpinner(-1);
            ToastHelper.makeText(PlayBackCalendarActivity.this, PlayBackCalendarActivity.this.getString(R.string.not_save_record), Toast.LENGTH_SHORT);
            ToastHelper.show();
          }
          // The month part is the zero-based Calendar month, so the 5th of the first month gives
          // year + ".0.5". The timeline activity receives it in this form as extrasDate.
          PlayBackCalendarActivity.this.mClickDate = (dayInfo.year + "." + dayInfo.month + "." + dayInfo.day);
        }
        return;
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
  };
  private PlayBackCalendarActivity.EventTypeDialog mEventTypeDialog = null;
  private View.OnClickListener onClickListener = new View.OnClickListener()
  {
    public final void onClick(View view)
    {
      int viewId = view.getId();
      if (viewId == R.id.beforeTransparentInageButton)
      {
        PlayBackCalendarActivity.this.moveCalendar(MOVE_PREV_MONTH);
        return;
      }
      if (viewId == R.id.afterTransparentInageButton)
      {
        PlayBackCalendarActivity.this.moveCalendar(MOVE_NEXT_MONTH);
        return;
      }
      if (viewId == R.id.typeButton)
      {
        // Opening the dialog sets mPopupManager.isUse to false. The dismiss listener installed in
        // refreshSpinner sets it back to true.
        if (PlayBackCalendarActivity.this.mEventTypeDialog != null)
        {
          PlayBackCalendarActivity.this.mEventTypeDialog.show();
          PlayBackCalendarActivity.this.mPopupManager.isUse = false;
          return;
        }
      }
    }
  };
  /**
   * Handles the month time-search reply. Only filter 1 is processed; every other filter returns
   * without touching the grid or stopping the timeout.
   */
  private ResponseDispatcher.CounterListener onReceiveCmdTimeSearchListener = new ResponseDispatcher.CounterListener()
  {
    public final void onResponse(int filter, final CounterBlock counterBlock)
    {
      switch (filter)
      {
      case 0: 
        return;
      case 1: 
        break;
      default: 
        return;
      }
      try
      {
        byte[] flags;
        if (counterBlock != null)
        {
          final ArrayList recordFlags = new ArrayList();
          flags = counterBlock.data;
          if (flags != null)
          {
            int flagCount = flags.length;
            for (int i = 0; i < flagCount; i++) {
              // Element i stands for day i+1 of the month. Only a byte equal to 1 means recorded.
              recordFlags.add(Boolean.valueOf(flags[i] == 1));
            }
          }
          if ((PlayBackCalendarActivity.this.mDayArray != null) && (PlayBackCalendarActivity.this.mDayArray.size() > 0))
          {
            // Cells whose month equals the shown month minus one or plus one are skipped, so the
            // leading and trailing cells keep hasRecord false.
            final int prevMonth = -1 + PlayBackCalendarActivity.this.mCalendar.get(Calendar.MONTH);
            int nextMonth = 1 + PlayBackCalendarActivity.this.mCalendar.get(Calendar.MONTH);
            for (int i = 0; i < PlayBackCalendarActivity.this.mDayArray.size(); i++)
            {
              DayInfo dayInfo = PlayBackCalendarActivity.this.mDayArray.get(i);
              int month = dayInfo.month;
              if ((dayInfo != null) && (month != prevMonth) && (month != nextMonth))
              {
                // Flags are indexed by day of month minus one. A short or missing flag array
                // leaves the later days unchanged.
                int dayIndex = -1 + dayInfo.day;
                if ((dayIndex >= 0) && (dayIndex < recordFlags.size()))
                {
                  new StringBuilder().append(dayInfo.year).append(":").append(dayInfo.month).append(":").append(dayInfo.day).append("        dayInfo.isRecord = ").append(recordFlags.get(dayIndex));
                  dayInfo.hasRecord = ((Boolean)recordFlags.get(dayIndex)).booleanValue();
                }
              }
            }
          }
        }
        // The reply ends the timeout started by getRequestTimeSearch. The grid is then redrawn
        // with the new hasRecord values.
        PlayBackCalendarActivity.this.stopTimeOut();
        PlayBackCalendarActivity.this.mCalendarAdapter.notifyDataSetChanged();
        return;
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
  };
  private ArrayList<Integer> spinnerDataList = new ArrayList();
  /**
   * Handles each record-search reply. mOptionType tells which type the reply belongs to, because
   * only one search is outstanding at a time. A null payload counts as 0 records.
   */
  private ResponseDispatcher.TimeLineAltListener onReceiveCmdRecordSearchListener = new ResponseDispatcher.TimeLineAltListener()
  {
    public final void onResponse(int filter, RecordSearchPayload timeLineTable)
    {
      new StringBuilder("filter = ").append(filter).append("  , IPCRecordSearchData = ").append(timeLineTable);
      switch (filter)
      {
      case 0: 
        return;
      case 1: 
        break;
      default: 
        return;
      }
      if (PlayBackCalendarActivity.this.mDayInfo == null) {
        return;
      }
      int recordCount;
      if (timeLineTable != null) {
        recordCount = timeLineTable.readInt(RecordSearchPayload.slot16);
      } else {
        recordCount = 0;
      }

      // The count is stored before the type is added to the list. This means every type in
      // spinnerDataList has a map entry when the dialog reads it.
      PlayBackCalendarActivity.this.typeTotalDataCountMap.put(Integer.valueOf(PlayBackCalendarActivity.this.mOptionType), Integer.valueOf(recordCount));
      // The chain runs in a fixed order: continuous, then motion, then audio, then manual. After
      // manual, refreshSpinner(0) selects the first type found and stops the timeout. Any other
      // mOptionType ends the chain silently.
      switch (PlayBackCalendarActivity.this.mOptionType)
      {
      default: 
        return;
      case CONTINUOUS_RECORDING: 
        if ((PlayBackCalendarActivity.this.spinnerDataList != null) && (recordCount > 0))
        {
          PlayBackCalendarActivity.this.spinnerDataList.add(Integer.valueOf(CONTINUOUS_RECORDING));
        }
        PlayBackCalendarActivity.this.getRequestRecordEvent(MOTION_DETECTION);
        return;
      case MOTION_DETECTION: 
        if ((PlayBackCalendarActivity.this.spinnerDataList != null) && (recordCount > 0)) {
          PlayBackCalendarActivity.this.spinnerDataList.add(Integer.valueOf(MOTION_DETECTION));
        }
        PlayBackCalendarActivity.this.getRequestRecordEvent(AUDIO_DETECTION);
        return;
      case AUDIO_DETECTION: 
        if ((PlayBackCalendarActivity.this.spinnerDataList != null) && (recordCount > 0)) {
          PlayBackCalendarActivity.this.spinnerDataList.add(Integer.valueOf(AUDIO_DETECTION));
        }
        PlayBackCalendarActivity.this.getRequestRecordEvent(MANUAL_RECORD);
        return;
      case MANUAL_RECORD:
        if ((PlayBackCalendarActivity.this.spinnerDataList != null) && (recordCount > 0)) {
          PlayBackCalendarActivity.this.spinnerDataList.add(Integer.valueOf(MANUAL_RECORD));
        }
        PlayBackCalendarActivity.this.refreshSpinner(0);
        return;
      }
    }
  };

  /**
   * initUI must run before initData, because initData uses the grid view and the month text view.
   * initCallback registers the reply listeners before getRequestTimeSearch sends the first
   * request.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.play_back_calendar);
    initUI();
    initData();
    if (this.mXmppIPC == null) {
      this.mXmppIPC = PacketBuilder.getInstance();
    }
    initCallback();
    getRequestTimeSearch();
  }

  /**
   * A reused activity redoes the full setup with the new intent. The new JID, key and current
   * month are loaded and the month search is sent again.
   */
  public void onNewIntent(Intent intent)
  {
    setIntent(intent);
    super.onNewIntent(intent);
    initUI();
    initData();
    if (this.mXmppIPC == null) {
      this.mXmppIPC = PacketBuilder.getInstance();
    }
    initCallback();
    getRequestTimeSearch();
  }

  private void initUI()
  {
    loadTittleBar(true, false);
    setTittleText(R.string.memory_events_calendar_tittle);
    this.mCalendarGridView = ((GridView)findViewById(R.id.calendarGridView));
    this.mMonthTextView = ((TextView)findViewById(R.id.monthTextView));
    this.typeButton = ((Button)findViewById(R.id.typeButton));
    this.movePrevMonthImageButton = ((ImageButton)findViewById(R.id.beforeTransparentInageButton));
    this.moveNextMonthImageButton = ((ImageButton)findViewById(R.id.afterTransparentInageButton));
    this.prevMonthImageButton = ((ImageButton)findViewById(R.id.beforeImageButton));
    this.nextMonthImageButton = ((ImageButton)findViewById(R.id.afterImageButton));
    // The type button stays disabled until a record-search chain finds at least one type.
    this.typeButton.setEnabled(false);
    this.typeButton.setOnClickListener(this.onClickListener);
    this.movePrevMonthImageButton.setOnClickListener(this.onClickListener);
    this.moveNextMonthImageButton.setOnClickListener(this.onClickListener);
    // The transparent buttons receive the touch, but the visible arrow buttons show the pressed
    // state. Returning false lets the click listener still fire.
    this.movePrevMonthImageButton.setOnTouchListener(new View.OnTouchListener()
    {
      public final boolean onTouch(View view, MotionEvent event)
      {
        switch (event.getAction())
        {
        default: 
          return false;
        case MotionEvent.ACTION_DOWN: 
          PlayBackCalendarActivity.this.prevMonthImageButton.setPressed(true);
          return false;
        case MotionEvent.ACTION_UP: 
          PlayBackCalendarActivity.this.prevMonthImageButton.setPressed(false);
          return false;
        }
      }
    });
    this.moveNextMonthImageButton.setOnTouchListener(new View.OnTouchListener()
    {
      public final boolean onTouch(View view, MotionEvent event)
      {
        switch (event.getAction())
        {
        default: 
          return false;
        case MotionEvent.ACTION_DOWN: 
          PlayBackCalendarActivity.this.nextMonthImageButton.setPressed(true);
          return false;
        case MotionEvent.ACTION_UP: 
          PlayBackCalendarActivity.this.nextMonthImageButton.setPressed(false);
          return false;
        }
      }
    });
  }

  /**
   * Returns to CameraHome and passes back the JID and privateKey this screen received.
   */
  public void onBackPressed()
  {
    Bundle bundle = new Bundle();
    bundle.putString("JID", this.mJid);
    bundle.putString("privateKey", this.mPrivateKey);
    moveTo(CameraHome.class, bundle);
  }

  private void initData()
  {
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      this.mJid = extras.getString("JID");
      this.mPrivateKey = extras.getString("privateKey");
    }
    // The model name is looked up only for a non-blank JID. getRequestRecordEvent uses it when it
    // builds a request.
    if (!CameraUtils.isBlank(this.mJid)) {
      this.mModelName = this.mRosterManager.getModelName(this.mJid);
    }
    this.mCalendar = new GregorianCalendar();
    // Starting on day 1 makes DAY_OF_WEEK in setCalendar the weekday of the 1st. It also keeps
    // month additions from clamping the day, as moving from the 31st into a 30-day month would.
    this.mCalendar.set(this.mCalendar.get(Calendar.YEAR), this.mCalendar.get(Calendar.MONTH), 1);
    setCalendar(0, 0);
    this.mCalendarAdapter = new DayAdapter(this);
    this.mCalendarGridView.setAdapter(this.mCalendarAdapter);
    this.mCalendarGridView.setOnItemClickListener(this.onItemClickListener);
  }

  /**
   * Each call installs a new dispatcher that routes counter replies to the time-search handler and
   * timeline replies to the record-search handler.
   */
  public void initCallback()
  {
    if (this.mDataManager == null) {
      this.mDataManager = new DataManager();
    }
    ResponseDispatcher responseDispatcher = new ResponseDispatcher();
    responseDispatcher.counterListener = this.onReceiveCmdTimeSearchListener;
    responseDispatcher.timeLineAltListener = this.onReceiveCmdRecordSearchListener;
    this.mReceiveChatManager.setPushCallback(this, responseDispatcher);
  }

  /**
   * Changing month drops the selected day, so any record-search reply still in flight is ignored.
   * It also clears the event types and requests the record flags for the new month.
   */
  private void moveCalendar(int monthOffset)
  {
    this.mDayInfo = null;
    setCalendar(0, monthOffset);
    this.mCalendarAdapter.notifyDataSetChanged();
    this.spinnerDataList.clear();
    refreshSpinner(-1);
    getRequestTimeSearch();
  }

  /**
   * mOptionType is set before the null check, so the reply handler reads the type just requested.
   * The search covers a single day, because start and end are the same date.
   */
  private void getRequestRecordEvent(int optionType)
  {
    this.mOptionType = optionType;
    if (this.mDayInfo != null)
    {
      int year = this.mDayInfo.year;
      int month = this.mDayInfo.month;
      int day = this.mDayInfo.day;
      ScheduleRecord scheduleRecord = new ScheduleRecord();
      scheduleRecord.setStartDate(year, month, day);
      scheduleRecord.setEndDate(year, month, day);
      CameraUtils.isP6410Model(this.mModelName);
      // The default token is kept for motion detection. The other types choose their token by
      // model.
      int eventToken = 3;
      switch (optionType)
      {
      case CONTINUOUS_RECORDING:
        eventToken = CameraUtils.isP6410Model(this.mModelName) ? 9 : 10;
        break;
      case MOTION_DETECTION:
        CameraUtils.isP6410Model(this.mModelName);
        break;
      case AUDIO_DETECTION:
        CameraUtils.isP6410Model(this.mModelName);
        eventToken = 7;
        break;
      case MANUAL_RECORD:
        eventToken = CameraUtils.isP6410Model(this.mModelName) ? 8 : 9;
        break;
      } 

      scheduleRecord.setSlot12(eventToken);
      new StringBuilder("getEventToken = ").append(scheduleRecord.readString(ScheduleRecord.slot12));
      // If no reply arrives in time, the screen goes back to CameraHome and shows a not-connected
      // toast.
      startTimeOutCheck(new TimeoutListener()
      {
        public final void onTimeOut()
        {
          PlayBackCalendarActivity.this.onBackPressed();
          ToastHelper.makeText(PlayBackCalendarActivity.this.getApplicationContext(), PlayBackCalendarActivity.this.getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
          ToastHelper.show();
        }
      });
      byte[] data = scheduleRecord.data;
      this.mXmppIPC.setCommand(47, 7);
      this.mXmppIPC.packSendPacket(data, true, this.mJid);
    }
  }

  private void getRequestTimeSearch()
  {
    try
    {
      // Clears the day selection, because the grid is about to receive new flags.
      if (this.mCalendarAdapter != null) {
        this.mCalendarAdapter.selectedPosition = -1;
      }
      if (this.mCalendar != null)
      {
        int year = this.mCalendar.get(Calendar.YEAR);
        int month = this.mCalendar.get(Calendar.MONTH);
        DateBlock dateBlock = new DateBlock();
        // The month is zero-based, taken straight from Calendar.MONTH.
        dateBlock.setYear(year);
        dateBlock.setMonth(month);
        dateBlock.resetDay();
        new StringBuilder("requestGetCmdContinuous year = ").append(year).append(" ,month = ").append(month);
        startTimeOutCheck(new TimeoutListener()
        {
          public final void onTimeOut()
          {
            PlayBackCalendarActivity.this.onBackPressed();
            ToastHelper.makeText(PlayBackCalendarActivity.this.getApplicationContext(), PlayBackCalendarActivity.this.getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
            ToastHelper.show();
          }
        });
        this.mXmppIPC.sendPacket(dateBlock, this.mJid);
      }
      return;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }

  }

  /**
   * Shifts the shown month and rebuilds mDayArray. Callers pass offsets from the current
   * mCalendar, and (0, 0) rebuilds the current month.
   */
  private void setCalendar(int yearOffset, int monthOffset)
  {
    this.mCalendar.add(Calendar.YEAR, yearOffset);
    this.mCalendar.add(Calendar.MONTH, monthOffset);
    // FORMAT_SHOW_YEAR | FORMAT_NO_MONTH_DAY shows month and year only.
    String monthText = DateUtils.formatDateTime(this, this.mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
    if ((this.mMonthTextView != null) && (!CameraUtils.isBlank(monthText))) {
      this.mMonthTextView.setText(monthText);
    }
    this.mDayArray.clear();
    // DAY_OF_WEEK runs from 1 for Sunday, so the week starts on Sunday and firstWeekday - 1
    // leading cells are needed.
    int firstWeekday = this.mCalendar.get(Calendar.DAY_OF_WEEK);
    int daysInMonth = this.mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    // The calendar steps back one month to read the previous month's year, month and length, then
    // forward twice. The final step back restores the shown month.
    this.mCalendar.add(Calendar.MONTH, -1);
    int daysInPrevMonth = this.mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    // trailing days of the previous month that fill the first week
    for (int i = 0; i < -1 + firstWeekday; i++)
    {
      DayInfo prevDayInfo = new DayInfo();
      prevDayInfo.year = this.mCalendar.get(Calendar.YEAR);
      prevDayInfo.month = this.mCalendar.get(Calendar.MONTH);
      // Example: the 1st falls on a Wednesday (firstWeekday = 4) and the previous month has 31 days. The loop
      // gives 29, 30 and 31.
      prevDayInfo.day = (daysInPrevMonth + (2 - firstWeekday) + i);
      prevDayInfo.isCurrentMonth = false;
      prevDayInfo.hasRecord = false;
      this.mDayArray.add(prevDayInfo);
    }
    this.mCalendar.add(Calendar.MONTH, 1);
    for (int i = 0; i < daysInMonth; i++)
    {
      DayInfo currentDayInfo = new DayInfo();
      currentDayInfo.year = this.mCalendar.get(Calendar.YEAR);
      currentDayInfo.month = this.mCalendar.get(Calendar.MONTH);
      currentDayInfo.day = (i + 1);
      currentDayInfo.isCurrentMonth = true;
      currentDayInfo.hasRecord = false;
      this.mDayArray.add(currentDayInfo);
    }
    this.mCalendar.add(Calendar.MONTH, 1);
    // leading days of the next month that complete the last week
    for (int i = 0; this.mDayArray.size() % 7 != 0; i++)
    {
      DayInfo nextDayInfo = new DayInfo();
      nextDayInfo.year = this.mCalendar.get(Calendar.YEAR);
      nextDayInfo.month = this.mCalendar.get(Calendar.MONTH);
      nextDayInfo.day = (i + 1);
      nextDayInfo.isCurrentMonth = false;
      nextDayInfo.hasRecord = false;
      this.mDayArray.add(nextDayInfo);
    }
    this.mCalendar.add(Calendar.MONTH, -1);
  }

  /**
   * Stops the pending timeout, then either shows the type at the given position and rebuilds the
   * dialog, or blanks and disables the button. With a cleared list, position -1 always takes the
   * blank branch.
   */
  private void refreshSpinner(int position)
  {
    stopTimeOut();
    if ((this.spinnerDataList != null) && (this.spinnerDataList.size() > 0) && (this.spinnerDataList.size() > position))
    {
      int eventType = this.spinnerDataList.get(position).intValue();
      this.typeButton.setText(getString(this.SPINNER_RESOURCE[eventType]));
      // A new dialog is built on each refresh, so it always lists the current spinnerDataList.
      this.mEventTypeDialog = new EventTypeDialog(this, this.spinnerDataList);
      this.mEventTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        public final void onDismiss(DialogInterface dialog)
        {
          PlayBackCalendarActivity.this.mPopupManager.isUse = true;
        }
      });
      this.typeButton.setEnabled(true);
      return;
    }
    this.typeButton.setText("");
    this.typeButton.setEnabled(false);
  }

  /**
   * Title-bar back behaves the same as the system back button.
   */
  public void onTopTitleBack()
  {
    Bundle bundle = new Bundle();
    bundle.putString("JID", this.mJid);
    bundle.putString("privateKey", this.mPrivateKey);
    moveTo(CameraHome.class, bundle);
  }

  /**
   * Lists event type codes in the type dialog and shows each as its label from SPINNER_RESOURCE. A
   * code outside 0 to 3 would index past that array.
   */
  final class EventTypeAdapter
    extends ArrayAdapter<Integer>
  {
    private ArrayList<Integer> items;
    private final LayoutInflater inflater;
    private final int layoutRes;

    public EventTypeAdapter(Context context, int layoutRes, ArrayList<Integer> items)
    {
      super(context, layoutRes, items);
      this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      this.layoutRes = layoutRes;
      this.items = items;
    }

    public final int getCount()
    {
      if (this.items == null) {
        return 0;
      }
      return this.items.size();
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
      if (convertView == null) {
        convertView = this.inflater.inflate(this.layoutRes, parent, false);
      }
      int eventType = this.items.get(position).intValue();
      ((TextView)convertView.findViewById(R.id.itemTextView)).setText(PlayBackCalendarActivity.this.getString(PlayBackCalendarActivity.this.SPINNER_RESOURCE[eventType]));
      return convertView;
    }
  }

  final class EventTypeDialog
    extends Dialog
  {
    /**
     * The dialog shares the activity's spinnerDataList.
     */
    public EventTypeDialog(Context context, final ArrayList<Integer> spinnerDataList)
    {
      super(context);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.popup_playback_type);
      ListView listView = (ListView)findViewById(R.id.voicePlayListView);

      PlayBackCalendarActivity.EventTypeAdapter eventTypeAdapter = new PlayBackCalendarActivity.EventTypeAdapter(PlayBackCalendarActivity.this, R.layout.playback_spinner_item, spinnerDataList);
      listView.setAdapter(eventTypeAdapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        // Picking a type first calls refreshSpinner, which updates the button text and replaces
        // mEventTypeDialog. It then opens the timeline with the JID, the clicked date, the key,
        // the type and its stored count, and closes this dialog.
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          if ((spinnerDataList != null) && (spinnerDataList.size() > 0))
          {
            PlayBackCalendarActivity.this.refreshSpinner(position);
            int eventType = spinnerDataList.get(position).intValue();
            Bundle bundle = new Bundle();
            bundle.putString("JID", PlayBackCalendarActivity.this.mJid);
            bundle.putString("extrasDate", PlayBackCalendarActivity.this.mClickDate);
            bundle.putString("privateKey", PlayBackCalendarActivity.this.mPrivateKey);
            bundle.putInt("extrasEventStatus", eventType);
            // The entry exists because a type enters spinnerDataList only after its count is put
            // into the map.
            bundle.putInt("extrasEventTotalDataCount", PlayBackCalendarActivity.this.typeTotalDataCountMap.get(Integer.valueOf(eventType)).intValue());
            PlayBackCalendarActivity.this.moveTo(PlayBackTimeLineActivity.class, bundle);
            PlayBackCalendarActivity.EventTypeDialog.this.dismiss();
          }
        }
      });
    }
  }

  /**
   * Draws mDayArray as the calendar grid. selectedPosition -1 means no day is selected.
   */
  public final class DayAdapter extends BaseAdapter
  {
    int selectedPosition = -1;
    private LayoutInflater inflater;

    public final Object getItem(int position)
    {
      return getDay(position);
    }

    public DayAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    public final int getCount()
    {
      return PlayBackCalendarActivity.this.mDayArray.size();
    }

    public final long getItemId(int position)
    {
      return 0L;
    }

    public final PlayBackCalendarActivity.DayInfo getDay(int position)
    {
      return PlayBackCalendarActivity.this.mDayArray.get(position);
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder viewHolder;
      if (convertView == null) {
        convertView = this.inflater.inflate(R.layout.day, null);
        viewHolder = new ViewHolder();
        viewHolder.dayTextView = ((TextView)convertView.findViewById(R.id.Day_TextView));
        convertView.setTag(viewHolder);
      }
      else {
        viewHolder = (ViewHolder)convertView.getTag();
      }
      DisplayMetrics displayMetrics = new DisplayMetrics();
      PlayBackCalendarActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      // The cell height is the smaller of a seventh of the screen width and a sixth of the grid
      // height, so six week rows fit.
      int cellSize = Math.min(displayMetrics.widthPixels / 7, PlayBackCalendarActivity.this.mCalendarGridView.getHeight() / 6);
      viewHolder.dayTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cellSize));
      DayInfo dayInfo;
      if (PlayBackCalendarActivity.this.mDayArray != null) {
        dayInfo = PlayBackCalendarActivity.this.mDayArray.get(position);
      } else {
        dayInfo = null;
      }

      if (dayInfo == null) {
        return convertView;
      }

      viewHolder.dayTextView.setText("" + dayInfo.day);
      if ((this.selectedPosition >= 0) && (position == this.selectedPosition)) {
        viewHolder.dayTextView.setSelected(true);
      } else {
        viewHolder.dayTextView.setSelected(false);
      }
      Date today = new Date();
      // Date.getYear counts from 1900 and getMonth is zero-based, which matches the DayInfo
      // fields. Today's cell is blue unless selected, and then it is white.
      if ((dayInfo.year == 1900 + today.getYear()) && (dayInfo.month == today.getMonth()) && (dayInfo.day == today.getDate()))
        viewHolder.dayTextView.setTextColor(!viewHolder.dayTextView.isSelected() ? Color.rgb(0, 135, 207) : Color.WHITE);
      else {
        viewHolder.dayTextView.setTextColor(Color.WHITE);
      }

      // Only shown-month cells get the larger text and the recorded background. Neighbouring-month
      // cells always use the no-record background.
      if (dayInfo.isCurrentMonth)
      {
        viewHolder.dayTextView.setTextSize(23.0F);
        if (dayInfo.hasRecord)
          viewHolder.dayTextView.setBackgroundResource(R.drawable.gridview_recode_selector);
        else
          viewHolder.dayTextView.setBackgroundResource(R.drawable.gridview_norecode_selector);
      }
      else
      {
        viewHolder.dayTextView.setBackgroundResource(R.drawable.gridview_norecode_selector);
        viewHolder.dayTextView.setTextSize(16.0F);
      }
      return convertView;
    }

    final class ViewHolder
    {
      TextView dayTextView;

      ViewHolder()
      {
      }
    }
  }

  /**
   * One calendar cell. month is the zero-based Calendar month, and hasRecord is set only by the
   * time-search reply.
   */
  public final class DayInfo
  {
    int year;
    int month;
    int day;
    boolean isCurrentMonth;
    boolean hasRecord;

    public DayInfo()
    {
    }
  }
}
