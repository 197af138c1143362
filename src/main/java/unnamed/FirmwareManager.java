/*
 * Keeps a list of firmware entries per device model and answers version lookups and newer-version
 * checks against it. The list is filled from a remote XML download or, when it is empty at lookup
 * time, from a local JSON file. checkFirmware starts a TimedWorker whose doWork loop retries the
 * download until it succeeds, is cancelled or times out, and onComplete turns the resulting code
 * into an Integer. getVersionFor and fetchFirmwareList share the entries list under the instance's
 * lock, and the download replaces the list wholesale once parsing ends. Two standalone XML parsers
 * turn access-point and device-information documents into an HttpStatus list and a DeviceSettings
 * object.
 */
package unnamed;

import android.app.Activity;

import com.priveria.shc.constant.SHCConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FirmwareManager {
	private static FirmwareManager instance;
	/**
	 * Holds the connection most recently opened by fetchStream; each download overwrites it.
	 */
	URLConnection connection = null;
	/**
	 * Shared between the download worker and getVersionFor, so it is cleared, filled and read only
	 * while holding this instance's lock.
	 */
	public List<FirmwareEntry> entries = new ArrayList<FirmwareEntry>();
	Activity activity = null;

	//Singleton
	public static FirmwareManager getInstance() {
		if(instance == null)
			instance = new FirmwareManager();
		return instance;
	}
	
	/**
	 * Opens a stream to the given URL, or returns null on failure.
	 */
	private InputStream fetchStream(String firmwareURL)
	{
		InputStream firmwareInputStream = null;
		URL firmwareUrl;
		try {
			// A malformed URL, a connect failure or a read timeout all land in the catch below, so
			// callers see only a null stream.
			firmwareUrl = new URL(firmwareURL);	
			connection = firmwareUrl.openConnection();
			// Both limits are 15 seconds, so a stalled server costs one retry round at most about
			// 30 seconds before the worker tries again.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
		    firmwareInputStream = connection.getInputStream();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return firmwareInputStream;
	}
	public final void checkFirmware(ResultCallback<Integer> callback)
	{
		LogManager.onLogStart();
		// The caller returns at once; the download and its retries run in the worker.
		FirmwareCheckTask task = new FirmwareCheckTask(callback);
		task.start();
	}
	/**
	 * Thread to check the latest firmware
	 */
	final class FirmwareCheckTask extends TimedWorker {

		public FirmwareCheckTask(ResultCallback<Integer> callback) {
			super(callback);
		}
		@Override
		public final void onBegin() {}
		@Override
		public final int doWork() throws InterruptedException {
			while(true)
			{
				// The one-second sleep comes before each attempt, so even the first download
				// starts a second after start() and failed attempts are spaced by at least that
				// much.
				sleep(1000);
				// Cancellation and timeout are checked before each download, not during it, so a
				// slow fetchFirmwareList delays noticing either until it returns.
				if(cancelled)
					return 202;
				new StringBuilder("isTimeout() = ").append(isTimedOut());
				LogManager.onLogStart();
				new StringBuilder("getCheckTime() = ").append(getElapsedTime());
				LogManager.onLogStart();
				if(isTimedOut())
					return 203;
				// A failed attempt leaves the shared list empty, and the loop simply tries again.
				boolean isGetVersions = fetchFirmwareList();
				"VersionDataThread isResultProcessVersion = ".concat(String.valueOf(isGetVersions));
				LogManager.onDebugLog();
				if(isGetVersions)
				{
					return 200;
				}
			}
		}
		@Override
		public final void onTimedOut() {}
		@Override
		public final void onStopped() {}
		@Override
		public final Object onComplete(int resultCode) {
			LogManager.onLogStart();
			return Integer.valueOf(resultCode);
		}
	}
	/**
	 * Get firmware version for a device
	 * @param modelName model name of the device
	 * @return the version as "major.minor_date", or "-" if not found
	 */
	public final synchronized String getVersionFor(String modelName)
	{
		String strFirmwareVersion = "-" ;
		try
		{
			// The local JSON file is read only when the list exists but is empty, for example
			// before the first successful download or after a failed one cleared it; a filled list
			// is never reloaded here.
			if(entries!=null && entries.size()==0)
			{
				if(entries==null || entries.size()<=0)
				{
					try {
						File filePath=new File(SHCConstant.firmwareDataFile);
						FileInputStream inputStream = new FileInputStream(filePath);

						byte[] bytes = new byte[inputStream.available()];
						inputStream.read(bytes);
						inputStream.close();

						// The file is expected to hold a JSON array of objects, each with string
						// fields name, major, minor, date and file.
						String strRead = new String(bytes);
						try
						{
							JSONArray records=new JSONArray(strRead);
							for(int ii=0;ii<records.length();ii++)
							{
								JSONObject recordData = records.getJSONObject(ii);

								FirmwareEntry entry = new FirmwareEntry();

								entry.name = recordData.getString("name");
								entry.major = recordData.getString("major");
								entry.minor = recordData.getString("minor");
								entry.date = recordData.getString("date");
								entry.file = recordData.getString("file");
								// A record missing any of the five keys throws JSONException,
								// which stops the loop but keeps the entries already added.
								entries.add(entry);

							}
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception er){
			er.printStackTrace();
		}

		try
		{
			if(entries!=null)
			{
				int size = entries.size();
				for(int i = 0; i < size; i++)
				{
					FirmwareEntry entry = null;

					entry = entries.get(i);

					// Besides an exact name match, an entry also matches when both its name and
					// the given model name merely contain the MODEL_SNH_P6410BN model string, so
					// variants of that model share one entry.
					boolean blnDeviceName =	(entry.name.contains(SHCConstant.EnumCameraModel.MODEL_SNH_P6410BN.model)
							&& modelName.contains(SHCConstant.EnumCameraModel.MODEL_SNH_P6410BN.model));
					if(blnDeviceName || entry.name.equals(modelName)) {
						// The first matching entry in list order wins; with major "2", minor "10"
						// and date "140101" the result is "2.10_140101".
						strFirmwareVersion = entry.major + "." + entry.minor + "_" + entry.date;
						break;
					}
				}			
			}

		}
		catch(Exception er){
			er.printStackTrace();
		}
		return strFirmwareVersion;
	}
	/**
	 * The list's version for the model when it is newer than currentVersion, else null. Both are
	 * "major.minor_date", compared part by part as numbers: "2.10_140101" is newer than "2.9_150101".
	 */
	public final String getNewerVersionFor(String modelName, String currentVersion)
	{
		String version = getVersionFor(modelName);
		// A model absent from the list yields null, the same as a version that is not newer.
		if(version.equals("-"))
			return null;
		try
		{
			// Splitting on dots and underscores turns "2.10_140101" into the parts 2, 10 and
			// 140101, each compared as a long.
			String[] newParts = version.split("[._]");
			String[] currentParts = currentVersion.trim().split("[._]");
			// Only as many parts as the shorter string has are compared: "2.10_140101" against
			// current "2.10" finds both compared parts equal and falls through to null, as do two
			// identical versions.
			for(int i = 0; i < newParts.length && i < currentParts.length; i++)
			{
				long diff = Long.parseLong(newParts[i].trim()) - Long.parseLong(currentParts[i].trim());
				if(diff != 0)
					return diff > 0 ? version : null;
			}
		}
		catch(Exception er){
			// A part that is not a number throws NumberFormatException, and the method then
			// reports no newer version.
			er.printStackTrace();
		}
		return null;
	}
	/**
	 * Downloads the firmware list from the remote server.
	 * @return Returns true if succeeds
	 */
	private boolean fetchFirmwareList(){
		// Cleared before every try, so a failed or half-read download leaves an empty list.
		synchronized(this) {
			if(entries != null)
				entries.clear();
		}
		String firmwareDataUrl = "https://firmware.example/web/cmm/download.do?req=firmware";
		"firmware url = ".concat(String.valueOf(firmwareDataUrl));
		LogManager.onLogStart();
		
		try
		{
			InputStream firmwareInputStream = null;
			XmlPullParserFactory mFactory = null;
			mFactory = XmlPullParserFactory.newInstance();
			mFactory.setNamespaceAware(true);
			XmlPullParser xpp = mFactory.newPullParser();
			FirmwareEntry currentEntry = null;
			// Entries go into a local list first, so the shared list never holds a partly parsed
			// download.
			List<FirmwareEntry> fetched = new ArrayList<FirmwareEntry>();
			firmwareInputStream = fetchStream(firmwareDataUrl);
			if(firmwareInputStream == null)
		    	return false;
            xpp.setInput(firmwareInputStream, "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        // Each NAME element starts a new entry, and the MAJOR, MINOR, DATE and
                        // FIRMWARE_FILE elements that follow fill in that latest entry; a field
                        // element before the first NAME throws, which makes the method return
                        // false.
                        if ( xpp.getName().equals("NAME")) {
                        	// Moving one event forward puts the parser on the element's text,
                        	// which getText then returns.
                        	xpp.next();
                        	currentEntry = new FirmwareEntry();
                    		fetched.add(currentEntry);
                    		currentEntry.name = xpp.getText();
                    		new StringBuilder("NAME ==> ").append(currentEntry.name);
                    		LogManager.onLogStart();
                        }
                        else if (xpp.getName().equals("MAJOR")) {
                        	xpp.next();
                        	currentEntry.major = xpp.getText();
                    		new StringBuilder("MAJOR ==> ").append(currentEntry.major);
                    		LogManager.onLogStart();
                        }
                        else if (xpp.getName().equals("MINOR")) {
                        	xpp.next();
                        	currentEntry.minor = xpp.getText();
                    		new StringBuilder("MINOR ==> ").append(currentEntry.minor);
                    		LogManager.onLogStart();
                        }
                        else if (xpp.getName().equals("DATE")) {
                        	xpp.next();
                        	currentEntry.date = xpp.getText();
                    		new StringBuilder("DATE ==> ").append(currentEntry.date);
                    		LogManager.onLogStart();
                        }
                        else if (xpp.getName().equals("FIRMWARE_FILE")) {
                        	xpp.next();
                        	currentEntry.file = xpp.getText();
                    		new StringBuilder("Firmware file ==> ").append(currentEntry.file);
                    		LogManager.onLogStart();                        	
                       }

                        break;
                    }
                    default:
                        break;
                }//end switch
                eventType = xpp.next();
            }//end while
            try
            {
            	firmwareInputStream.close();
            }catch(Exception e)
            {
            	e.printStackTrace();
            }
            // The swap happens under the same lock as getVersionFor, so a lookup sees either the
            // empty list or the complete new one.
            synchronized(this) {
            	if(entries != null)
            	{
            		entries.clear();
            		entries.addAll(fetched);
            	}
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}	
		return true;
	}
	/**
	 * Each aplist element becomes one HttpStatus: id goes to statusCode, ssid to message, rssi to
	 * errorCount and security to detail, with tag names matched ignoring case.
	 */
	public final ArrayList<HttpStatus> parseAccessPoints(String statusXml, boolean needSorting) {
		ArrayList<HttpStatus> aplist = new ArrayList<HttpStatus>();
		XmlPullParserFactory mFactory = null;

		try {
			mFactory = XmlPullParserFactory.newInstance();
			mFactory.setNamespaceAware(true);
			XmlPullParser xpp = mFactory.newPullParser();
			xpp.setInput(new StringReader(statusXml));	// Set the input stream of XmlPullParser
			int eventType = xpp.getEventType();

			HttpStatus status = null;
			// These flags mark which child element the next text belongs to; any end tag clears
			// them all, so text after a closing tag is never assigned.
			boolean isId = false, isSsid = false, isRssi = false, isSecurity = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					LogManager.onLogStart();			// Document start
				} else if (eventType == XmlPullParser.START_TAG) {
					if ("aplist".equalsIgnoreCase(xpp.getName())) {
						status = new HttpStatus();
					} else if ("id".equalsIgnoreCase(xpp.getName())) {
						isId = true;
					} else if ("ssid".equalsIgnoreCase(xpp.getName())) {
						isSsid = true;
					} else if ("rssi".equalsIgnoreCase(xpp.getName())) {
						isRssi = true;
					} else if ("security".equalsIgnoreCase(xpp.getName())) {
						isSecurity = true;
					}
					new StringBuilder("          Start tag = ").append(xpp.getName());
					LogManager.onLogStart();	// Start tag
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("aplist".equalsIgnoreCase(xpp.getName())) {
						// The finished status is added when its aplist element closes, so an
						// aplist left unclosed is dropped.
						aplist.add(status);
						// The whole list is re-sorted after each addition, so it is sorted by
						// errorCount after every aplist, not only at the end.
						if (needSorting) {
							// Sort the access points list in reverse order by signal strengths to easy look
							Collections.sort(aplist, new Comparator() {
								@Override
								public final int compare(Object object1, Object object2) {
									// Subtracting the first from the second sorts descending: rssi
									// values -40 and -70 give -70 - (-40) = -30, so -40 comes
									// first.
									return ((HttpStatus)object2).errorCount - ((HttpStatus)object1).errorCount;
								}
							});
						}
					}
					new StringBuilder("End tag ").append(xpp.getName());
					LogManager.onLogStart(); // End tag
				
					isId = false;
					isSsid = false;
					isRssi = false;
					isSecurity = false;
				} else if (eventType == XmlPullParser.TEXT) {
					LogManager.onLogStart();
					new StringBuilder("xpp.getName() = ").append(xpp.getName());
					LogManager.onLogStart();
					new StringBuilder("xpp.getText() = ").append(xpp.getText());
					LogManager.onLogStart();
				
					// Get contents
					if (xpp.getText() != null) {
						if (isId) {
							// A non-numeric id or rssi throws here, and the whole parse then
							// returns null instead of a partial list.
							status.statusCode = Integer.parseInt(xpp.getText().trim());
						} else if (isSsid) {
							status.message = xpp.getText().trim();
						} else if (isRssi) {
							status.errorCount = Integer.parseInt(xpp.getText().trim());
						} else if (isSecurity) {
							status.detail = xpp.getText().trim();
						}
					}
				}
				eventType = xpp.next();	// Go to next event type
			}
			LogManager.onLogStart();
			return aplist;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Parses device information XML into the given {@link DeviceSettings}.
	 * @param result The XML String to parse
	 * @return Returns the given {@link DeviceSettings} object reference if succeeds, otherwise, return null.
	 */
	public static DeviceSettings parseDeviceSettings(DeviceSettings devicesetting, String result)
	{
		XmlPullParserFactory mFactory = null;
		try
		{
			mFactory = XmlPullParserFactory.newInstance();
			mFactory.setNamespaceAware(true);
			XmlPullParser xpp = mFactory.newPullParser();
			xpp.setInput(new StringReader(result));
			int eventType = xpp.getEventType();

			boolean isManufacturer = false;
			boolean isModelID = false;
			boolean isSWVer = false;
			boolean isSerialNumber = false;

			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_DOCUMENT) {
					LogManager.onLogStart();
				}
				else if(eventType == XmlPullParser.START_TAG) {
					// Tag names are matched ignoring case, and only these four elements are read;
					// all other elements are passed over.
					if ("manufacturer".equalsIgnoreCase(xpp.getName())) {
						isManufacturer = true;
					} else if ("modelID".equalsIgnoreCase(xpp.getName())) {
						isModelID = true;
					} else if ("swVersion".equalsIgnoreCase(xpp.getName())) {
						isSWVer = true;
					} else if ("SerialNumber".equalsIgnoreCase(xpp.getName())) {
						isSerialNumber = true;
					}

					new StringBuilder("          Start tag = ").append(xpp.getName());
					LogManager.onLogStart();
				}
				else if(eventType == XmlPullParser.END_TAG) {
					new StringBuilder("End tag ").append(xpp.getName());
					LogManager.onLogStart();
					isManufacturer = false;
					isModelID = false; 
					isSWVer = false;		
					isSerialNumber = false;
				}
				else if(eventType == XmlPullParser.TEXT){
					LogManager.onLogStart();

					new StringBuilder("xpp.getName() = ").append(xpp.getName());
					LogManager.onLogStart();
					new StringBuilder("xpp.getText() = ").append(xpp.getText());
					LogManager.onLogStart();
	
					if(xpp.getText() != null)
					{
						if(isManufacturer) {
							// The manufacturer text goes to jid and the swVersion text to
							// privateKey, so callers must read those fields under these names.
							devicesetting.jid = xpp.getText().trim();
						} else if(isModelID) {
							devicesetting.modelName = xpp.getText().trim();
						} else if(isSWVer) {
							devicesetting.privateKey = xpp.getText().trim();
						} else if(isSerialNumber) {
							devicesetting.serialNumber = xpp.getText().trim();
						}
					}
				}
				// Advancing with next() and then reading getEventType keeps the same event order
				// as assigning next()'s result, as the other parsers do.
				xpp.next();
				eventType = xpp.getEventType();
			}			
			LogManager.onLogStart();
			return devicesetting;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	public final static String TAG = "jd";

}
