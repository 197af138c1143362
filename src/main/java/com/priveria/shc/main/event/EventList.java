/*
 * Shows a camera's recorded events as a paged list, and lets the user play, delete or download
 * them. onCreate and onNewIntent run the same chain: initData resets state and reads the JID,
 * privateKey and fromPopup extras; initUI binds mAdapter to the fresh mProfileList; initUIData and
 * initEvent attach the scroll, tap and long-press listeners; initAction starts the first load
 * through videoSrv. Pages arrive as a VideosListDTO in parseDataCloud, or as JSON from sendData's
 * post to mServerIP, handled by parseData. Both parse methods append to the shared mProfileList,
 * skip duplicate keys and clear mLockListView so scrolling can ask for the next page.
 * DownloadFileTask saves a file to external storage behind the dialog built in onCreateDialog.
 */
package com.priveria.shc.main.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnenix.jallatec.rsi.dto.cam.VideoDTO;
import com.talnenix.jallatec.rsi.dto.cam.VideosListDTO;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.playback.CloudRecordPlayBack;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LogManager;
import unnamed.VideoPlaybackTask;
import unnamed.VideoListAdapter;
import unnamed.VideoItem;
import unnamed.HttpRequest;
import unnamed.HttpResponseHandler;
import unnamed.RequestParams;
import unnamed.CameraUtils;
import unnamed.ToastHelper;
import unnamed.VideoListTask;

/**
 * 구간내 History 데이터들 List
 */
public class EventList extends BaseActivity{
	
	private static final String TAG = EventList.class.getSimpleName();
	
	private ListView mListView = null;
	/**
	 * Backing list shared with mAdapter; initData replaces it, so initUI must run afterwards to
	 * bind the adapter to the new instance.
	 */
	private ArrayList<VideoItem> mProfileList;
	private VideoListAdapter mAdapter;
	private ProgressDialog mLoadingDialog = null;
	
	// 검색 관련 정보
	private int mProfileListNotAdded 		= 0;
	/**
	 * Page size for sendData searches, e.g. with 40 rows held and 2 duplicates skipped the next
	 * window is start 43, end 62.
	 */
	private static final int EVENT_DATA_COUNT = 20;
	/**
	 * Endpoint for every sendData request (search, delete one, delete all).
	 */
	private String mServerIP     = "https://www-eu01.camera-service.example/web/event.stw";
	
	private String mJid = null; 
	private String mPrivateKey = null;
	/**
	 * True while a page is loading; onScroll only requests another page when this is false.
	 */
	private boolean mLockListView;
	private EventList mActivity;
	/**
	 * Selects the parameters built in sendData and the branch taken in parseData, so it must be
	 * set before sendData runs and left unchanged until the reply is parsed.
	 */
	private int mReqType = 0;
	private static final int REQ_SEARCH				= 0;
	private static final int REQ_DELETE_ONE			= 1;
	private static final int REQ_DELETE_ALL			= 2;
	/**
	 * Row chosen by the last long press; -1 until then, and used by parseData to remove that row
	 * after a single delete.
	 */
	private int mSelectedPostion = -1;
	/**
	 * Filled from VideoItem.extra on long press and sent as ev_id.
	 */
	private String mSelectedEventId = ""; // Delete 호출용
	private boolean isSearchEnd = false; 
	
	/**
	 * When set from the fromPopup extra, finish() sends the user to MainTab instead of closing.
	 */
	private boolean isFromPopup = false;
	
	/**
	 * Delete-all waits 60000 ms instead of sendData's default 20000 ms.
	 */
	private static final int TIME_OUT_REMOVE_ALL = 60 * 1000;
	
	private static final int OPTION_MENU_REMOVE_ALL	= 0;
	private static final int OPTION_MENU_REFRESH	= 1;

	/**
	 * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	public static final int progress_bar_type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// initData must come before initUI (the adapter needs the new list), and initUI before
		// initUIData and initEvent (they need mListView); initAction goes last so the first load
		// starts once listeners exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historylist);
		initData();
		initUI();
		initUIData();
		initEvent();
		initAction();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that initData reads the new extras; the whole screen is then
		// rebuilt with an empty list.
		setIntent(intent);
		initData();
		initUI();
		initUIData();
		initEvent();
		initAction();
	}
	
	private void initData() {
		InstVeriCamApplication.setCurrentContext(this);
		mActivity = this;
		
		// 데이터 초기화
		mSelectedPostion 	= -1;
		mSelectedEventId 	= "";
		isSearchEnd 		= false;
		// Locked before the first load so an early scroll event cannot start a second request.
		lockListView(true);
		mProfileList 		= new ArrayList<VideoItem>();
		mProfileListNotAdded= 0;
		
		Bundle bundle = getIntent().getExtras();
		if( bundle != null)
		{
			mJid = bundle.getString("JID");
			mPrivateKey = bundle.getString("privateKey");
			isFromPopup = bundle.getBoolean("fromPopup", false);

			InstVeriCamApplication application = (InstVeriCamApplication) getApplication();
	        if(application != null)
	        {
	        	// videoSrv is built here only when the roster manager and JID are available;
	        	// otherwise sendDataSD creates it lazily.
	        	if(mRosterManager != null && mJid != null)
	            {
					String  cur_serial = mRosterManager.getRosterInfo(mJid).getSerial();
					videoSrv = new VideoListTask(application.getUserSession(), this, cur_serial);
	            }
	        }
		}
	}
	
	private void initUI()
	{
		loadTittleBar(true, false);
		setTittleText(R.string.Event_cloud_tittle);
		
		mListView = (ListView)findViewById(R.id.xmlHMListView);
		// No empty view while the first page loads; the parse methods attach R.id.empty only when
		// the list is still empty after a reply.
		mListView.setEmptyView(null);
		// The adapter wraps mProfileList itself, so adding rows and then calling
		// notifyDataSetChanged refreshes the view.
		mAdapter = new VideoListAdapter(this, R.layout.history_list_item, mProfileList);
		mListView.setAdapter(mAdapter);	
		closeOptionsMenu();
	}
	
	VideoListTask videoSrv;
	
	private void initUIData() 
	{
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // DO NOTHING
            }
 
            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True once the last row is on screen, e.g. 20 items, 6 visible, first visible 14
                // gives 14 >= 14; the nonzero check stops it from firing on an empty list.
                if(firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount != 0)
                {
                // Locking before loadNextPage stops the repeated scroll callbacks from queuing
                // more pages; exhausted stops paging when the task has no more.
                if (mLockListView == false && videoSrv.exhausted == false)
                {
                	
                	new StringBuilder("AsyncHttpResponseHandler  ====scroll go=====").append(videoSrv.exhausted);
            		LogManager.onLogStart();
                	mReqType = REQ_SEARCH;
                	lockListView(true);
                	
                	videoSrv.loadNextPage();
                }
                }
            }
        });
	}
	
	private void initEvent()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
			{
				// A tap resolves the item's video URL through VideoPlaybackTask, which opens
				// playback.
				VideoItem selectedItem = mProfileList.get(pos);
				if(selectedItem != null && mProfileList.size() > pos)
				{
					VideoPlaybackTask playbackTask = new VideoPlaybackTask(mActivity, selectedItem.video);
					playbackTask.startLoading();
				}
			}
	    });
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
	    {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) 
			{
				// A long press offers to delete that row's event.
				mSelectedEventId = mProfileList.get(pos).extra;
				// Kept for parseData, which removes this index after the server confirms the
				// delete.
				mSelectedPostion = pos;
				showDeleteDialog();
				return true;
			}
	    });
	}
	
	public void showDeleteDialog()
	{
		// The negative button carries the OK label and sends REQ_DELETE_ONE; the positive button
		// carries Cancel and only closes.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(getResources().getString(R.string.Delete_List_Item));
		adb.setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() 
		{ 
			@Override public void onClick(DialogInterface dialog, int which) 
			{
				mReqType = REQ_DELETE_ONE;
				sendData();
			} 
		}).setPositiveButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() 
		{ 
			@Override public void onClick(DialogInterface dialog, int which)  {} 
		}).create();
		
		AlertDialog dialog = adb.create();
		dialog.show();
				
		// The message view is looked up after show(), once the dialog layout has been built, so
		// its text can be centred.
		TextView tv = (TextView)dialog.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER);
	}
	
	
	/**
	 * Same button layout as showDeleteDialog; also sends mSelectedEventId, which is "" unless a
	 * long press set it.
	 */
	public void showDeleteAllDialog()
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(getResources().getString(R.string.Delete_All_Msg));
		adb.setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() 
		{ 
			@Override public void onClick(DialogInterface dialog, int which) 
			{ 
				mReqType = REQ_DELETE_ALL;
				sendData();
			} 
		}).setPositiveButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() 
		{ 
			@Override public void onClick(DialogInterface dialog, int which)  {} 
		}).create();
		
		AlertDialog dialog = adb.create();
		dialog.show();
		TextView tv = (TextView)dialog.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER);
	}
	
	private void initAction()
	{
		// The first page comes through the cloud task, not sendData.
		sendDataSD();
	}
	
	/**
	 * Requires mJid to be known to mRosterManager when videoSrv still has to be created here.
	 */
	public void sendDataSD(){
		lockListView(true);
		InstVeriCamApplication application = (InstVeriCamApplication) getApplication();
		if (videoSrv == null){
		videoSrv = new VideoListTask(application.getUserSession(), this, mRosterManager.getRosterInfo(mJid).getSerial());
		}
		videoSrv.startLoading();
	}
	
	/**
	 * Builds form fields by mReqType and posts them to mServerIP. The handler sends msg.what 0 to
	 * parseData, shows a toast on 1, only logs on 2 and closes the dialog on 3. The progress
	 * dialog shown first is closed on 0, 1 and 3 and if building the request throws.
	 */
	public void sendData()
	{
		new StringBuilder("sendData() mReqType= ").append(mReqType);
		LogManager.onLogStart();
		showProgressDialog();
		
		try 
		{
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			
			String username = mLoginManager.userId;
			String serial	= mRosterManager.getRosterInfo(mJid).getSerial();
			
			RequestParams multipartEntity = new RequestParams();
			
			int timeoutConnection = 20000;
			
			if(mReqType == REQ_SEARCH) // 검색
			{
				lockListView(true);
				// The window starts after every row already seen, counting duplicates that were
				// skipped, and the end is inclusive: 20 held and 0 skipped gives 21 to 40.
				int start = 1;
				int last  = EVENT_DATA_COUNT;
				if(mProfileList != null)
				{
					start = mProfileList.size() + mProfileListNotAdded + 1; // 검색된 데이터 카운트+1부터 검색						
					last  = start + EVENT_DATA_COUNT - 1;
				}
				
				multipartEntity.add("username", username);
				multipartEntity.add("serial", serial);
				multipartEntity.add("start", Integer.toString(start));
				multipartEntity.add("end", Integer.toString(last));
				// The action field tells the server the operation: m for search, d for one delete,
				// a for delete all.
				multipartEntity.add("action", "m");
				
				new StringBuilder("sendData()  first = ").append(start).append(" , last = ").append(last);
	    		LogManager.onLogStart();
			}
			
			else if(mReqType == REQ_DELETE_ONE) // 단일 삭제
			{
				multipartEntity.add("username", username);
				multipartEntity.add("serial", serial);
				multipartEntity.add("ev_id", mSelectedEventId);
				multipartEntity.add("action", "d");
			}

			else if(mReqType == REQ_DELETE_ALL) // 전체 삭제
			{
				timeoutConnection = TIME_OUT_REMOVE_ALL;
				multipartEntity.add("username", username);
				multipartEntity.add("serial", serial);
				multipartEntity.add("ev_id", mSelectedEventId);
				multipartEntity.add("action", "a");
			}
			
			for (NameValuePair pair : params) 
			{
				new StringBuilder("pair.getName() ==> ").append(pair.getName()).append(",  pair.getValue() ==> ").append(pair.getValue());
	    		LogManager.onLogStart();
			}
			
			HttpRequest httpRequest = new HttpRequest();
			
			SSLSocketFactory sslf = SSLSocketFactory.getSocketFactory();
			// HTTPS on port 443 is registered with the factory from SSLSocketFactory before the post to
			// mServerIP.
			httpRequest.httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslf, 443));
			
			
			// 20000 ms unless the delete-all branch raised it.
			httpRequest.setTimeout(timeoutConnection);
			
			new StringBuilder("AsyncHttpResponseHandler  ====http go=====   ServerIP = ").append(mServerIP);
    		LogManager.onLogStart();
    		
			httpRequest.send(mServerIP,multipartEntity, new HttpResponseHandler(){
				@Override
				public void handleMessage(Message msg) 
				{
					
					switch(msg.what)
					{
					case 0: // 성공
					{
						
						try
						{
							// A null reply counts as empty, and a blank reply skips parseData, so
							// the list is unchanged.
							String responseData  = msg.obj == null ? "" : (String)msg.obj;
							
				    		"responseData  = ".concat(String.valueOf(responseData));
				    		LogManager.onLogStart();
							if(!CameraUtils.isBlank(responseData))
							{
								parseData(responseData);
							}				
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						// The dialog is closed even when parsing threw.
						LogManager.onLogStart();
                        closeProgressDialog();
						break;
					}
					case 1: // 실패
	    			{
	    				try
	                    {
	                    	ToastHelper.makeText(getApplicationContext(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG);
	                    	ToastHelper.show();
	                    }
	                    catch(Exception e)
	                    {
	                    	e.printStackTrace();
	                    }
						closeProgressDialog();
						LogManager.onLogStart();
						break;
	    			}
					case 2:
	    			{
	    				// Code 2 only logs, so the progress dialog stays open.
	    				LogManager.onLogStart();
	    				break;
	    			}
					case 3:
	    			{
	    				closeProgressDialog();
	    				LogManager.onLogStart();
	    				break;
	    			}
					}
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Request setup failed before sending, so the dialog would otherwise stay up.
			if(mLoadingDialog != null)
				mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * Keeps the most recent page passed to parseDataCloud.
	 */
	private VideosListDTO videoList = null;
	
	/**
	 * For each VideoDTO this splits the formatted date into a date part and a time part. It maps
	 * detection type motion, audio and customer to 0, 1 and 2, with anything else giving 0, and
	 * appends the item unless its key is already listed.
	 */
	public void parseDataCloud(VideosListDTO videos){
		int ev_type = 0;
		VideoDTO video;
		Iterator<VideoDTO> iterator = videos.list.iterator();
		videoList = videos;
		// A reported total under 50 marks the search as ended.
		if (videos.totalList < 50){
			isSearchEnd = true;
		}
		while(iterator.hasNext()){
			video = iterator.next();
			String detectionType,key;
			
			detectionType=video.videoDetectionType;
			key = video.key;
			
			// The pattern has one space, so the split yields exactly a date part and a time part.
			String []sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(video.getDate()).split(" ");
			
			String s_data = sd[0];
			String s_time = sd[1];
			
				
			if (detectionType.equals("motion")){
				ev_type = 0;}
			else if(detectionType.equals("audio")){
				ev_type = 1;
			}
			else if (detectionType.equals("customer")){
				ev_type = 2;
			}
			else {
				ev_type = 0;
			}
			// Inserting at the current size appends at the end.
			int index = mProfileList.size();
			
			VideoItem item = new VideoItem(ev_type, s_data, s_time, "", "", "",key);
			item.video = video;
			// Each check scans the whole list; skipped items raise mProfileListNotAdded, which
			// moves sendData's next start forward.
			if(!isDuplicateItem(mProfileList, item)) // 기존에 검색된 데이터가 아닐경우만 ArrayList에 추가
			{
				mProfileList.add(index, item);
			}
			else
				mProfileListNotAdded++;
		}
		
		// Unlocked only after the page is in the list, so the next scroll can fetch more.
		lockListView(false);
		
		new StringBuilder("oProfile.size() = ").append(mProfileList.size());
		LogManager.onLogStart();
		
		if(mListView != null && (mProfileList == null || mProfileList.size() == 0))
    	{
    		TextView emptyText = (TextView) findViewById(R.id.empty);
    		mListView.setEmptyView(emptyText);
    	}
		
		mAdapter.notifyDataSetChanged();
		mListView.requestLayout();
	}
	
	/**
	 * Branches on mReqType, which still holds the value set before sendData was called.
	 */
	private void parseData(String responseData)
	{
		try 
		{
			if(mReqType == REQ_SEARCH)
			{
				VideoItem oHistoryListItem;	
			
				// Expects a JSON array of objects with ev_type, time, ev_id, you_url, pic_url and
				// gdrive_url.
				JSONArray root = new JSONArray(responseData);
				int ev_type = 0;
				int HttpSize = root.length();
				// An empty array means no more events.
				if(HttpSize == 0) // 더이상 검색된 리스트가 없음
				{
					isSearchEnd = true;
				}
				for(int i=0;i<HttpSize;i++)
				{
					JSONObject station = root.getJSONObject(i);
					
					String eventType = CameraUtils.getJsonString(station, "ev_type");
					String time = CameraUtils.getJsonString(station, "time");
					String extra_i = CameraUtils.getJsonString(station, "ev_id");
					// time must be "date time"; a value without a space makes split[1] throw, and
					// the outer catch then skips the rest of the page, including the unlock and
					// the adapter refresh.
					String[] split = time.split(" ");
				
					String s_data = split[0];
					String s_time = split[1];
					
					String you_url= CameraUtils.getJsonString(station, "you_url");
					String pic_url= CameraUtils.getJsonString(station, "pic_url");
					String gdrive_url = CameraUtils.getJsonString(station, "gdrive_url");
					 
					// Codes m and a map to 0 and 1; any other code gives -1, unlike
					// parseDataCloud, which falls back to 0.
					if (eventType.equals("m"))
					ev_type = 0;
					else if(eventType.equals("a"))
					ev_type = 1;
					else
					ev_type = -1;
					int index = mProfileList.size();
					
					// extra_i (ev_id) becomes extra, the key used for duplicate checks and for
					// deletes.
					oHistoryListItem = new VideoItem(ev_type, s_data, s_time, you_url, pic_url, gdrive_url,extra_i);
					if(!isDuplicateItem(mProfileList, oHistoryListItem)) // 기존에 검색된 데이터가 아닐경우만 ArrayList에 추가
						mProfileList.add(index, oHistoryListItem);
					else
						mProfileListNotAdded++;
				}
					
				lockListView(false);
	    	}
	    	else if(mReqType == REQ_DELETE_ONE)
	    	{
	    		// mSelectedPostion is the row that the long press chose.
	    		mProfileList.remove(mSelectedPostion);
	    	}
	    	else if(mReqType == REQ_DELETE_ALL)
	    	{
	    		// Resetting the skip counter makes the next search start again at 1.
	    		mProfileList.clear();
	    		mProfileListNotAdded=0;
	    	}
			
			
			new StringBuilder("oProfile.size() = ").append(mProfileList.size());
			LogManager.onLogStart();
			
			if(mListView != null && (mProfileList == null || mProfileList.size() == 0))
	    	{
	    		TextView emptyText = (TextView) findViewById(R.id.empty);
	    		mListView.setEmptyView(emptyText);
	    	}
			
			mAdapter.notifyDataSetChanged();
			mListView.requestLayout();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the case-sensitive three-letter English abbreviations to 1–12, e.g. "Mar" gives 3;
	 * "mar" or any other text gives 0.
	 */
	private int getMonth(String month)
	{
		int monthInt = 0;
		if( month.equals("Jan"))
			monthInt = 1;
		else if( month.equals("Feb"))
			monthInt = 2;
		else if( month.equals("Mar"))
			monthInt = 3;
		else if( month.equals("Apr"))
			monthInt = 4;
		else if( month.equals("May"))
			monthInt = 5;
		else if( month.equals("Jun"))
			monthInt = 6;
		else if( month.equals("Jul"))
			monthInt = 7;
		else if( month.equals("Aug"))
			monthInt = 8;
		else if( month.equals("Sep"))
			monthInt = 9;
		else if( month.equals("Oct"))
			monthInt = 10;
		else if( month.equals("Nov"))
			monthInt = 11;
		else if( month.equals("Dec"))
			monthInt = 12;
		return monthInt;
	}
	
	/**
	 * 해당 데이터가 Profile List에 기존에 있는 데이터 인지 확인
	 * @return true : 이미 존재   false : 동일한 데이터 없음
	 */
	private boolean isDuplicateItem(ArrayList<VideoItem> list, VideoItem itemToAdd)
	{
		// Linear scan comparing extra with equals; a stored item whose extra is null makes the
		// comparison throw NullPointerException.
		boolean isSame = false;
		for(VideoItem oHistoryListItem: list)
		{
			// 이벤트 키가 같으면 동일한 데이터로 간주
			if(oHistoryListItem.extra.equals(itemToAdd.extra)) 
			{
				isSame = true;
				break;
			}
		}
		return isSame;
	}
	
	public void playVideo(VideoDTO video){
		try{
			// Reuses the launching intent's extras. If the intent had none, the bundle is null and
			// the exception is only printed, so nothing opens.
			Bundle bundle = getIntent().getExtras();
			bundle.putString("privateKey" , mPrivateKey);
			bundle.putString("JID", mJid);
			// The video's address is played as the cam service gives it (https).
			bundle.putString("PATH", video.videoId);
			moveTo(CloudRecordPlayBack.class, bundle);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Every lock change in this class goes through this setter.
	 */
	private void lockListView(boolean isLock)
	{
		mLockListView = isLock;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Delete-all is the only item added to the menu.
		menu.add(0, OPTION_MENU_REMOVE_ALL, 0, R.string.Delete_All);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Returning false hides the menu while there is nothing to delete.
		if(mProfileList == null || mProfileList.size() == 0) return false;
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case OPTION_MENU_REMOVE_ALL:
				showDeleteAllDialog();
				break;
				
			// Resets paging state: it empties the list, zeroes the skip counter, unlocks and
			// selects search.
			case OPTION_MENU_REFRESH:
				mProfileList.clear();
				mProfileListNotAdded=0;
				lockListView(false);
				mReqType = REQ_SEARCH;
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Without a private key it returns to MainTab; otherwise it returns to CameraHome with the
		// JID and key.
		if(mPrivateKey == null || mPrivateKey.equals(""))
			moveTo(MainTab.class, null);
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("JID", mJid);
			bundle.putString("privateKey", mPrivateKey);
			moveTo(CameraHome.class, bundle);
		}
	}
	
	@Override
	public void finish() 
	{
		// From a popup, closing lands on MainTab instead of the previous screen.
		if(isFromPopup)
			moveTo(MainTab.class, null);
		else
			super.finish();
	}
	
	@Override
	public void onTopTitleBack() 
	{
		// The title-bar back button follows the same rule as onBackPressed.
		if(mPrivateKey == null || mPrivateKey.equals(""))
			moveTo(MainTab.class, null);
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("JID", mJid);
			bundle.putString("privateKey", mPrivateKey);
			moveTo(CameraHome.class, bundle);
		}
	}
	
	/**
	 * The arguments are passed in order: source URL, file name, and a subfolder under MyCam on
	 * external storage.
	 */
	public void downloadFile(String url, String fileName , String desurl) {
        new DownloadFileTask().execute(url,fileName,desurl);
    }
 
    final class DownloadFileTask extends AsyncTask<String, String, String> {
 
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
        	pDialog.setProgress(Integer.parseInt(progress[0]));
        }
 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog makes the Activity call onCreateDialog, which assigns pDialog; this must
            // happen before onProgressUpdate uses it.
            showDialog(progress_bar_type);
        }
 
        @Override
        protected String doInBackground(String... url_string) {
            URL url;
            HttpsURLConnection connection = null;
            try {
                url = new URL(url_string[0]);
                connection = (HttpsURLConnection)url.openConnection();
                

                // The target folder is external storage + "/MyCam/" + the third argument.
                File dir = new File(Environment.getExternalStorageDirectory()+"/MyCam/"+url_string[2]);
                boolean exists = true;
                try{
                	if(!dir.exists()){
                		exists= dir.mkdirs();
                	}
                }catch (Exception e) {
    				e.printStackTrace();
    			}
                // If mkdirs fails, nothing is written, yet onPostExecute still dismisses the
                // dialog.
                if (exists){
                	File fileRoot = new File(dir.getAbsolutePath());
                	
                	File file = new File(fileRoot, url_string[1]);
                	FileOutputStream fos = new FileOutputStream(file);
                	InputStream is = connection.getInputStream();
                	
                	// Progress is total*100/total_size in int arithmetic, e.g. 51200 of 102400
                	// bytes gives 50; above about 21 MB read, the product wraps.
                	int total_size = connection.getContentLength();
                	byte[] buffer = new byte[1024];
                	int len1 = 0;
                	int total = 0;
	
                	// Copies in 1 KB chunks until read returns -1, the end of the stream.
                	while ((len1 = is.read(buffer)) > 0) {
                		fos.write(buffer, 0, len1);
                		total += len1;
                		publishProgress("" + ((total * 100) / total_size));
                	}
                	fos.flush();
                	fos.close();
                	is.close();
                	new StringBuilder("File downloaded:").append(file.getAbsolutePath());
                	LogManager.logVerbose();
                }
            } catch (Exception e) {
            	// Any failure is logged, and the task still returns null so onPostExecute runs.
            	e.getMessage();
            	LogManager.logError();
			}
            return null;
        }
 
        @Override
        protected void onPostExecute(String file_url) {
        	// dismiss the dialog after the file was downloaded
        	pDialog.setProgress(0);
        	// Resets the bar so the dialog, which the Activity reuses, starts at 0 on the next
        	// download.
        	dismissDialog(progress_bar_type);
        }
        
        
    }
	
/**
 * Assigned only in onCreateDialog and used by DownloadFileTask.
 */
private ProgressDialog pDialog;
     
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
	        case progress_bar_type: // we set this to 0
	            pDialog = new ProgressDialog(this);
	            pDialog.setCancelable(false);
	            pDialog.setMessage(getString(R.string.downloading_start));
	            pDialog.setIndeterminate(false);
	            pDialog.setMax(100);
	            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            pDialog.show();
                return pDialog;
	            default:
	            return null;
        }
    }
}
