/*
 * Logs a user in against a server, parses the XML reply into a list of XmlData entries and routes
 * the app from the result. onPreExecute creates the settings and locale manager whose server
 * address getXmlData needs. doInBackground fills m_xmlData and the mLoginResult, mLoginDesc and
 * mCustomer fields. onPostExecute then reads those fields on the UI thread. A zero result stores
 * the credentials and opens either the installation picker or, after rebuilding the local camera
 * list and channel map, the camera monitor; other results clear the cameras or fall back to the
 * picker when a previous success is recent enough.
 */
package com.jallatec.smartcam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;

import com.talnenix.jallatec.rsi.dto.DTO;
import com.fenvanix.jallatec.CHttpUtil;
import com.fenvanix.jallatec.Camera;
import com.fenvanix.jallatec.CameraList;
import com.fenvanix.jallatec.CameraMonitorActivity;
import com.fenvanix.jallatec.ChannelMap;
import com.fenvanix.jallatec.CheckDateTest;
import com.fenvanix.jallatec.InstallationsActivity;
import com.fenvanix.jallatec.LocaleManager;
import com.fenvanix.jallatec.TopTitleBar;
import com.fenvanix.jallatec.UserSettings;
import com.fenvanix.jallatec.XmlData;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.UserSession;

public class FenvanixLoginAsyncTask extends AsyncTask<Void, Void, DTO> {

	UserSession user;
	Context context;
	ProgressDialog dialog;
    public TopTitleBar mTopTitleBar;
    public SharedPreferences passcodePref;
    
	public Camera mCamera;
	public CameraList mCameraList;
    public ChannelMap mChannelMap;
    public LocaleManager mLocaleManager;
    public UserSettings mSettings;
    public AlertDialog mAlertDlg;
    
    public String mLoginResult;
    public String mLoginDesc;
    public String mCustomer;
    public String mInstallation;
    public boolean mUsePasscode = false;
	
	public FenvanixLoginAsyncTask(Context context, UserSession user)
	{
		this.context = context;
		this.user = user;
		// Created up front so that both getCameraList and the result-1 path in onPostExecute can
		// rewrite the stored cameras and channel slots.
		this.mCameraList = new CameraList(context);
        this.mChannelMap = new ChannelMap(context);
        // The same store receives the last successful credentials and login day in onPostExecute,
        // and on failure that day is read back from it.
        this.passcodePref = context.getSharedPreferences("sharedPref", Context.MODE_PRIVATE);
	}
	
	/**
	 * Passed between the steps in order: getXmlData appends to it in the background,
	 * onPostExecute, getCameraList and checkInstallation read it, and it is set to null once
	 * routing is done.
	 */
	ArrayList<XmlData> m_xmlData = null;
	@Override
	protected void onPreExecute() {
		// Must run before doInBackground, because getXmlData reads the server URL from
		// mLocaleManager. If this fails, that later call throws and is caught, and the login ends
		// with no result, which becomes code 99.
		try {
        	mSettings = new UserSettings(context);
        	mLocaleManager = new LocaleManager(context);
    		mLocaleManager.setLocale();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected DTO doInBackground(Void... params) {
		try {
    		// The list must exist before the call, because getXmlData appends into this field and
    		// then returns the same list.
    		m_xmlData = new ArrayList<XmlData>();
    		m_xmlData = getXmlData(user.getId(), user.getPassword());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// No DTO is ever built; results travel through fields, so onPostExecute always receives
		// null.
		return null;
	}
	
	@Override
	protected void onPostExecute(DTO dto) {
			
		try {
    		
    		// A missing result (neither ERROR nor CAMARA was parsed, or the request failed)
    		// becomes 99. A non-numeric idError throws NumberFormatException, which the outer
    		// catch swallows, so no screen is opened.
    		int response_type = 0;
    		if(mLoginResult != null)
    			response_type = Integer.parseInt(mLoginResult);
    		else 
    			response_type = 99;
    		
   		    Bundle b = new Bundle();
   		    b.putInt("login_result", response_type);
   		    b.putString("login_customer", mCustomer);
    		
   		    CheckDateTest mCheckDate = new CheckDateTest();
   		    
    		switch (response_type) {
    		    case 0:
    		    	// On success, commit() writes the credentials and today's day synchronously,
    		    	// so they are stored before any activity is started.
    		    	SharedPreferences.Editor editor = passcodePref.edit();
    		    	
    		    	editor.putString("user_id", user.getId());
    		    	editor.putString("user_password", user.getPassword());
    		    	editor.putString("last_success_login_day", mCheckDate.getToday());
    		    	
    		        editor.commit();

                    Intent intent ;
    		        // With more than one distinct installation number, the picker gets the parsed
    		        // list. With exactly one, checkInstallation has already put it in
    		        // mInstallation, which is saved before the camera database is rebuilt from
    		        // m_xmlData.
    		        if (checkInstallation()) {
        		    	intent = new Intent(context, InstallationsActivity.class);
        		    	intent.putParcelableArrayListExtra("xml_camera_list", m_xmlData);
        		    	intent.putExtras(b);
        		    }
    		        else {
    		            new UserSettings(context).setInstallations(mInstallation);
        		    	getCameraList();

                        intent = new Intent(context, CameraMonitorActivity.class);
        		    }
    		        context.startActivity(intent);
    		        break;
    		    case 1 :
    		    	// Result 1 only wipes the stored cameras and the channel map; it opens no
    		    	// screen.
    		    	mCameraList.deleteAllCamera();
    		        mChannelMap.resetAllChannel();
    		        break;
    		    case 21:
    		    case 22:
    		    case 99 :
    		    	// On these results the picker still opens with whatever was parsed, as long as
    		    	// CheckDateTest reports that the last successful login day has not expired
    		    	// against today. When no success was ever recorded, the fallback default is
    		    	// compared instead.
    		    	String last_success_day = passcodePref.getString("last_success_login_day", "19990101");
    		    	String today = mCheckDate.getToday();
    		    	boolean isExpired = mCheckDate.isDateExpired(today, last_success_day);
    		    	
    		    	if(! isExpired)
    		    	{
    		    
	    				Intent intent1 = new Intent(context, InstallationsActivity.class);
			    		intent1.putParcelableArrayListExtra("xml_camera_list", m_xmlData);
			    		intent1.putExtras(b);
			    	
			    		context.startActivity(intent1);
    		    		
    		    	}
   		    	
    		        break;
    		    default : 
    		    	break;
    		}
    		
    		// After this point getCameraList and checkInstallation must not run, since both
    		// iterate this list.
    		m_xmlData = null;
		
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
    // set each option.
    // camera list, channel map(channel-camera map).
    public int getCameraList() {
        // Must be read before deleteAllCamera below; otherwise the carry-over lookup would find no
        // old cameras to match.
        ArrayList<Camera> cameraList = mCameraList.all();
   
        mCameraList.deleteAllCamera();
        mChannelMap.resetAllChannel();
        int index = 0;
        
        for(XmlData m_iterator : m_xmlData)
        {

        	mCamera = new Camera();
            mCamera.mCamid = index + 1;
            mCamera.mRank = index;
            mCamera.mName = m_iterator.d_descrip;
        	mCamera.mHostname = m_iterator.d_IP;
        	
        	// A missing MovPort gives port 80 and a missing HttpPort gives 443. A present value
        	// must parse as an integer; otherwise the exception reaches onPostExecute's catch and
        	// the monitor is never opened.
        	if (m_iterator.d_MovPort == null) {
                mCamera.mPort = 80;
        	}else {
        		mCamera.mPort = Integer.parseInt(m_iterator.d_MovPort.toString());
        	}
        	
        	if(m_iterator.d_HttpPort == null) {
        		mCamera.mHttpsPort = 443;
        	} else {
        		mCamera.mHttpsPort = Integer.parseInt(m_iterator.d_HttpPort.toString());
        	}
        	
            mCamera.mUsername = m_iterator.d_User;
            mCamera.mPassword = m_iterator.d_Password;
            mCamera.mChannel = 2;		
            mCamera.mRotate = false;
            mCamera.mAudio = true;
            
            //-------------------------------------------------------------------------
            // mAudio, mTour, mTourTIme 이 지정된 값은 기존 설정 정보를 유지하기 위해 
            // 기존의 카메라 리스트에서 필요한 항목만 set.
            for (int i = 0; i < cameraList.size(); i++) {
                // The first old camera with an equal name wins. When the old list is non-empty,
                // every new entry needs a non-null name, because equals is called on it.
                if (mCamera.mName.equals(cameraList.get(i).mName)) {
                	mCamera.mAudio = cameraList.get(i).mAudio;
                    mCamera.mTour = cameraList.get(i).mTour;
                    mCamera.mTourTime = cameraList.get(i).mTourTime;
                    break;
                }
            }
            if(m_iterator.d_NUMINST != null)
            	mCamera.mNumInstallation = m_iterator.d_NUMINST.toString();
            if(m_iterator.d_Mac != null )
            	mCamera.mMacAddress = m_iterator.d_Mac.toString();
            
            // ip 0.0.0.0은 인식시키지 않음.
            if (!mCamera.mHostname.equals("0.0.0.0")) {
            	mCameraList.insertCamera(mCamera);
            	mChannelMap.setCameraAtIndex(mCamera, index);
            	index++;
            }

            mCamera = null;
        }
        // Always returns 0; callers get no count of the cameras stored.
        return 0;
    }
    
    public boolean checkInstallation() {
    	// Collects the distinct installation numbers in order of first appearance.
    	ArrayList<String> InstList = new ArrayList<String>();
    	for(XmlData temp : m_xmlData)
    	{
    		if(!InstList.contains(temp.d_NUMINST))
    			InstList.add(temp.d_NUMINST.toString());
    	}
    	
    	// Returns true only for two or more distinct numbers. For exactly one, that number goes to
    	// mInstallation and the result is false. An empty list also returns false and leaves
    	// mInstallation as it was.
    	if(InstList.size() > 1)
    		return true;
    	else if(InstList.size() == 1)
    		mInstallation = InstList.get(0).toString();
    	
    	return false;
    }
    
    public ArrayList<XmlData> getXmlData(String username, String password)
    {
        // Throws before any request is sent if onPreExecute did not create mLocaleManager.
        String server = mLocaleManager.getConnectServerURL();
        String etc = mLocaleManager.getExtraConnParameters();

        String parameters = etc + "&txtUser=" + username.trim() + "&txtPassword="
                + password.trim();
        
		try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            
            // Lifts StrictMode checks on the calling thread so that CHttpUtil can do network I/O
            // there.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();

            StrictMode.setThreadPolicy(policy);

            CHttpUtil http = new CHttpUtil();
            String response = http.DownloadHtml(server, parameters);

			// Stripping newlines and tabs leaves no whitespace-only text between tags for the pull
			// parser to report.
			response = response.replace("\n", "");
			response = response.replace("\t", "");

			xpp.setInput(new StringReader(response));
			int eventType = xpp.getEventType();

            String msg = "";
            XmlData data = null;
            
            // A network or parse failure jumps to the catch below. The caller then gets whatever
            // entries were added before the failure, and the result fields keep their last values.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    msg = "Start document";
                    System.out.println(msg);
                }
                else if (eventType == XmlPullParser.END_DOCUMENT) {
                    msg = "End document";
                    System.out.println(msg);
                }
                else if(eventType == XmlPullParser.START_TAG)
                    {
                        msg = xpp.getName();
                        String name = xpp.getName();
                        
                        if(name.equals("ERROR"))
                        {	
                        	// Each ERROR element becomes a list entry at once, with idError in
                        	// d_result and dsError in d_resDesc; idError also becomes
                        	// mLoginResult.
                        	data = new XmlData();
                        	for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("idError"))
                                {
                                	mLoginResult = xpp.getAttributeValue(i);
                                	data.d_result = mLoginResult;
                                }
                                else if (xpp.getAttributeName(i).equals("dsError"))
                                {

                                	mLoginDesc = xpp.getAttributeValue(i);
                                	data.d_resDesc = mLoginDesc;
                                }
                        	}
                        	
                        	m_xmlData.add(data);
                        }
                        
                        if(name.equals("CAMARAS")) {
                            xpp.getAttributeName(0).equals("Total");
                        }

                        if(name.equals("Titular"))
                        {
                        	// nextText returns the element's text and leaves the parser on its end
                        	// tag, so the next() at the bottom of the loop moves past that tag.
                        	mCustomer = xpp.nextText();
                        }
                        
                        if(name.equals("CAMARA"))
                        {
                        	// Each CAMARA start opens a new entry and sets mLoginResult to "0", so
                        	// any camera in the reply overrides an earlier ERROR code.
                        	data = new XmlData();
                        	
                        	mLoginResult = "0";
                        	data.d_result = mLoginResult;

                        	for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("IdInterno"))
                                {
                                	data.d_IdInterno = xpp.getAttributeValue(i);
                                }

                                else if (xpp.getAttributeName(i).equals("descrip"))
                                {
                                	data.d_descrip = xpp.getAttributeValue(i);
                                }
                                else if (xpp.getAttributeName(i).equals("connection"))
                                {
                                	data.d_connection = xpp.getAttributeValue(i);
                                }
                        	}
                        }

                        // These child elements fill the entry opened by the latest CAMARA, so they
                        // must appear inside one for data to be non-null.
                        if(name.equals("NUMINST"))
                        {
                        	data.d_NUMINST = xpp.nextText();
                        }
                        else if(name.equals("IP"))
                        {
                        	data.d_IP = xpp.nextText();
                        }
                        
                        else if(name.equals("HttpPort"))
                        {
                        	data.d_HttpPort = xpp.nextText();
                        }
                        else if(name.equals("RtspPort"))
                        {
                        	data.d_RtspPort = xpp.nextText();
                        }
                        else if(name.equals("MovPort"))
                        {
                        	data.d_MovPort = xpp.nextText();
                        }
                        else if(name.equals("User"))
                        {
                        	data.d_User = xpp.nextText();
                        }
                        else if(name.equals("Password"))
                        {
                        	data.d_Password = xpp.nextText();
                        }

                    }
                    else if(eventType == XmlPullParser.END_TAG)
                    {
                        String name = xpp.getName();

                        // An entry is added only at its closing tag, and data is then cleared for
                        // the next camera.
                        if(name.equals("CAMARA"))
                        {
                        	m_xmlData.add(data);
                        	data = null;
                        }

                    }
                    eventType = xpp.next();
            }
		} catch (Exception e)
		 {
			String et = e.getMessage();
            System.out.println(et);
         }
		
		return m_xmlData;
    }

}
