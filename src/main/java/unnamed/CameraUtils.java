/*
 * Gathers static helpers for an Android camera client. They cover input filters for name, ID,
 * password, email and text fields, Wi-Fi and connectivity queries with WifiConfiguration builders,
 * and turning raw RGB565 frame bytes into a reused Bitmap. They also cover camera model lookups
 * against EnumCameraModel and file, storage, screen-size and date-string helpers. No field is
 * written after class initialization, so the filter arrays are shared constants built once at
 * class load. Every model check and the firmware comparison go through findCameraModel, so its
 * substring matching and the enum's declaration order decide which model a name resolves to.
 */
package unnamed;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabWidget;

import com.priveria.shc.constant.SHCConstant.EnumCameraModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CameraUtils {

	private static final String TAG = "jc";
	
	private static final String[] blockedWords = { "º" };
	/**
	 * The custom filter runs before the 20-character LengthFilter. Returning source keeps the
	 * inserted text and returning "" drops it. The pattern is tested against the whole inserted
	 * chunk, not the resulting field text, so a pasted chunk with one disallowed character is
	 * rejected entirely.
	 */
	public static final InputFilter[] nameFilters = { new InputFilter() {
		
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
			for (String blockedWord : blockedWords) {
				
				if (source.equals(blockedWord)) {
					return "";
				}
			}
			
			// Deletions arrive as an empty source; returning it unchanged lets them through before
			// the non-empty pattern below would be tried.
			if (source.equals("")) { return source; }
			
			// Allows letters of any script, digits, space and the listed punctuation. The pattern
			// is compiled on every keystroke or paste.
			Pattern mPattern = Pattern.compile("[~`!@#$%^&*()_\\-|{};',./?\\[\\]\\p{L} 0-9]+");
			Matcher cMatcher = mPattern.matcher(source);
			
			if (!cMatcher.matches()) { return ""; }
			
			return source;
		}
	}, new InputFilter.LengthFilter(20) };
	
	/**
	 * Returning null tells the framework to keep the inserted text as is. An empty source (a
	 * deletion) fails the pattern and gets "", which has the same effect, so deleting still works.
	 */
	public static final InputFilter[] alphanumDotFilters = {
		new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
				Pattern mPattern = Pattern.compile("^[a-zA-Z0-9\\.]+$");
				Matcher cMatcher = mPattern.matcher(source);
				if (!cMatcher.matches()) {
					return "";
				}
				
				return null;
			}
		},new InputFilter.LengthFilter(14)
	};
	
	public static final InputFilter[] passwordFilters = {
		new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
				// Accepts ASCII letters, digits and the escaped symbol set, including the won
				// sign. Anything else in the inserted chunk discards the whole chunk.
				Pattern mPattern = Pattern.compile("^[a-zA-Z0-9\\\\\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\|\\_\\[\\]\\{\\}\\;\\\"\\`\\,\\'\\<\\>\\:\\.\\₩\\/\\?+=]+$");
				Matcher cMatcher = mPattern.matcher(source);
				if (!cMatcher.matches()) {
					return "";
				}
				
				return null;
			}
		}, new InputFilter.LengthFilter(14) 
	};
	public static final InputFilter[] emailFilters = {
		new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
				// Only checks per insertion that characters belong to the address alphabet.
				// Whether the full text is a well-formed address is left to isValidEmail.
				Pattern mPattern = Pattern.compile("^[a-zA-Z0-9\\.\\_\\%\\+\\-\\@]+$");
				Matcher cMatcher = mPattern.matcher(source);
				if (!cMatcher.matches()) {
					return "";
				}
				
				return null;
			}
		}, new InputFilter.LengthFilter(40) 
	};
	public static final InputFilter[] textFilters = {
		new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// blockedStrings is declared further down. That is fine because this filter only
				// runs after class initialization has assigned every static field.
				for (String blockedWord : blockedStrings) {
					if (source.equals(blockedWord)) {
						return "";
					}
				}
				Pattern mPattern = Pattern.compile("[\\p{L} 0-9]+");
				Matcher cMatcher = mPattern.matcher(source);
				if (!cMatcher.matches()) {
					return "";
				}
				return null;
			}
		},new InputFilter.LengthFilter(20) 
	};
	
	public static final InputFilter[] userIdFilters = {
		new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
				Pattern mPattern = Pattern.compile("^[a-zA-Z0-9]+$");
				// Both patterns must match. The first already excludes spaces, so any chunk
				// passing it also passes the second.
				Pattern blankPattern = Pattern.compile("^[^ ]+$");
				
				if( ! mPattern.matcher(source).matches() ) return "";
				if( ! blankPattern.matcher(source).matches() ) return "";
				return null;
			}
		}, new InputFilter.LengthFilter(15) 
	};
	
	private static final String[] blockedStrings = { "º" };
	/**
	 * Same keep-or-drop contract as the filters above, with a narrower symbol set and an
	 * 8-character cap.
	 */
	public static final InputFilter[] loginIdFilters = { 
		new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
				Pattern mPattern = Pattern.compile("^[a-zA-Z0-9\\~\\!\\@\\$\\^\\(\\)\\-\\`\\_\\[\\]\\{\\}\\|\\;\\.\\?]+$");
				Matcher cMatcher = mPattern.matcher(source);
				if (!cMatcher.matches()) {
					return "";
				}
				
				return null;
			}
		}, new InputFilter.LengthFilter(8) 
	};
	
	/**
	 * This method is used to get Gateway Address of Wifi Connection
	 * 
	 * @param context
	 *            Current Context
	 * @return IP Address of Gateway
	 */
	public static String getGatewayAddress(Context context) {

		// DhcpInfo.gateway packs the IPv4 address with the first octet in the lowest byte. For
		// example, 0x0101A8C0 gives 0xC0, 0xA8, 0x01, 0x01, which prints as 192.168.1.1.
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		int gateway = dhcpInfo.gateway;
		return String.format("%d.%d.%d.%d", (gateway & 0xff), (gateway >> 8 & 0xff), (gateway >> 16 & 0xff), (gateway >> 24 & 0xff));
	}
	
	/**
	 * Sends the account id and password as form parameters to the Google ClientLogin endpoint
	 * through HttpRequest. The response is delivered to the given handler.
	 */
	public static void loginToGoogle(String id, String password, HttpResponseHandler handler) {
		HttpRequest request = new HttpRequest();
		RequestParams params = new RequestParams();
		params.put("accountType", "HOSTED_OR_GOOGLE");
		params.put("Email", id);
		params.put("Passwd", password);
		params.put("service", "lh2");
		params.put("source", "Google-cURL-Example");
		request.send("https://www.google.com/accounts/ClientLogin", params, handler);
	}
	
	public static void setPasswordVisible(EditText editText, boolean isVisibility) {
		// Changing the transformation method resets the cursor, so the selection is captured first
		// and restored after the switch.
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (isVisibility) {
			// A null transformation method shows the characters as typed.
			editText.setTransformationMethod(null);
		} else {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		
		// Restoring can throw if the new text is shorter than the saved positions, so the failure
		// is only logged.
		try {
			editText.setSelection(start, end);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void recycleBitmap(Bitmap bitmap) {
		// Null and already-recycled bitmaps are skipped, so callers may pass any previous frame.
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a scheme prefix for URL.  ( E.g. rtsp://, http:// )
	 * 
	 * @param scheme : Scheme String
	 * @return scheme://
	 */
	public static String withSchemeSuffix(String scheme){
		return scheme + "://"; 
	}
	
	/**
	 * Any failure getting the PowerManager or querying it is logged and reported as false, meaning
	 * the screen is on.
	 */
	public static boolean isScreenOff(Context context) {
		boolean isScreenOff = false;
			
		try {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            isScreenOff = !pm.isScreenOn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isScreenOff;
	}
	
	/**
	 * Any failure is logged and reported as false, meaning not locked.
	 */
	public static boolean isKeyguardLocked(Context context) {
		boolean isKeyguardLocked = false;
		
		try {
            KeyguardManager myKM = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            isKeyguardLocked = myKM.inKeyguardRestrictedInputMode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isKeyguardLocked;
	}
	
	/*
     * 3G 접속 체크
     * @return true - 연결, false - 연결되지 않음
     */
    public static boolean is3gConnected(Context context) {
    	boolean connected = false;
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    	// Devices without a mobile radio return null here, which is reported as not connected.
    	NetworkInfo state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	if(state==null) {
    		System.out.println("Is3G - NULL");
    		connected = false;
    	} else {
    		connected = state.isConnected();
    	}
    	return connected;
    }
	
	public static boolean isWifiConnected(Context context) {
		boolean connected = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo, for example on a device without Wi-Fi, is reported as not connected.
		NetworkInfo state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(state==null) {
			System.out.println("IsWiFi - NULL");
			connected = false;
		} else {
			connected = state.isConnected();
		}
		
		return connected;
	}
	
	/**
	 * Returns the WifiManager's boolean result for the request to turn Wi-Fi on.
	 */
	public static boolean enableWifi(Context context) {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
	}


	
	/**
	 * This method is used to create WifiConfiguration Instance
	 * @param SSID Connected Network's SSID
	 * @param priority Priority value to connet this network
	 * @return Fully-prepared WifiConfiguration 
	 */
	public static WifiConfiguration createOpenWifiConfig(String SSID, int priority) {
		// The SSID is wrapped in double quotes, which WifiConfiguration expects for a plain-text
		// network name.
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"".concat(SSID).concat("\"");
		wc.priority = priority;
		// KeyMgmt.NONE marks the network as open. The protocol and cipher bits set after it sit
		// alongside that key-management choice.
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wc.allowedAuthAlgorithms.clear();
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		return wc;
	}
	
	public static WifiConfiguration createWpaWifiConfig(String SSID, int priority, String Password) {

        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"".concat(SSID).concat("\"");
        wc.priority = priority;
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        // Quoting the key marks it as an ASCII passphrase rather than a raw hex key.
        wc.preSharedKey = "\"".concat(Password).concat("\"");
	
        return wc;
	}
	
	/**
	 * Reuses previousBitmap when it is live and already the requested size, and only allocates a
	 * new one otherwise. Negative dimensions return the input untouched. RGB_565 takes 2 bytes per
	 * pixel, so a 640x480 frame needs 614400 bytes in imageData. A shorter array makes
	 * copyPixelsFromBuffer throw, which is caught and logged, and the bitmap is returned without
	 * new pixels.
	 */
	public static synchronized Bitmap decodeFrameToBitmap(Bitmap previousBitmap, byte[] imageData, int imageWidth, int imageHeight) {
		Bitmap BitmapRet = previousBitmap;
		if (imageWidth < 0 || imageHeight < 0) {
			return BitmapRet;
		}
		try {
			ByteBuffer buffer = ByteBuffer.wrap(imageData);
			// Resets the buffer position to 0 so copyPixelsFromBuffer reads from the first byte.
			buffer.rewind();
			
			if (BitmapRet == null || BitmapRet.isRecycled() || BitmapRet.getWidth() != imageWidth || BitmapRet.getHeight() != imageHeight) {
				// The old bitmap is freed before the replacement is allocated, so the two frames
				// never hold memory together.
				recycleBitmap(previousBitmap);
				
				BitmapRet = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
			}
			
		    if (BitmapRet != null && !BitmapRet.isRecycled()) {
		    	BitmapRet.copyPixelsFromBuffer(buffer);
		    }
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return BitmapRet;
	}

	public static String getExternalStorageRoot() {
		String rootPath = null;
		String state = Environment.getExternalStorageState();

		// Returns null unless storage is mounted and the root directory is both readable and
		// writable.
		if (!state.equals(Environment.MEDIA_MOUNTED)) { // Do we have external Storage ?
			return null;
		} else if (Environment.getExternalStorageDirectory().canRead() && Environment.getExternalStorageDirectory().canWrite()) {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return null;
		}

		return rootPath;
	}
	
	public static String getJsonString(JSONObject json, String key ) {
    	
		String value = "";
		try {
			// JSONObject.isNull is true both for a missing key and for an explicit JSON null, so
			// both give "". Non-string values are converted to text by getString.
			if ( json.isNull( key ) )
				value = "";
			else 
				value = json.getString( key );
		} catch (Exception e) {
			e.printStackTrace();
			value = "";
		}
		return value;
	}

	public static void hideKeyboard(Context ctx, EditText edit) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}


	/**
	 * Compares only the part before the underscore, with dots removed, against the model's
	 * googleDriveVersion reduced the same way. For example, "1.2_5" becomes 12 and is at least
	 * "1.0_130", which becomes 10. The number after the underscore is ignored.
	 */
	public static boolean isFirmwareVersionAtLeast(String version, String model) {
		
		try
	     {
		    // Ex) version = 1.0_130 
		    // Ex) installedVersion = 10
	         String removeDotVersion = version.replace(".", "");
	         // A version without '_' makes indexOf return -1, so substring throws and the method
	         // returns false. An unknown model makes findCameraModel return null, and the
	         // resulting exception also gives false.
	         int installedVersion = Integer.parseInt(removeDotVersion.substring(0,removeDotVersion.indexOf('_')) );
	         
	         // Ex) googleDriveVersion = 1.0_130
	         // Ex) compareVersion = 10
	         String removeDotCompareVersion = findCameraModel(model).googleDriveVersion.replace(".", "");
	         int compareVersion = Integer.parseInt(removeDotCompareVersion.substring(0,removeDotCompareVersion.indexOf('_')) );
	         if (installedVersion >= compareVersion){
	        	 return true;
	         }
	         return false;

	     }
	     catch(Exception e)
	     {
	    	 e.printStackTrace();
	         return false;
	     }

	}

	/**
	 * True only for the two 1011 variants. A blank or unmatched name gives false.
	 */
	public static boolean isSnh1011Model(String model) {
		
		if ( isBlank( model ) ){
			return false;
		}
		
		EnumCameraModel enumModel = CameraUtils.findCameraModel( model );
		if ( enumModel == null ) return false;
		switch ( enumModel )
		{
		case MODEL_SNH_1011N:
		case MODEL_SNH_1011NV:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Extends the 1011 check with MODEL_SNH_1010N.
	 */
	public static boolean isSnh1010Family( String model ) {
		
		if ( isBlank( model ) )	return false;
		
		EnumCameraModel enumModel = CameraUtils.findCameraModel( model );
		
		if ( enumModel == null ) return false;
		switch ( enumModel )
		{
		case MODEL_SNH_1011N:
		case MODEL_SNH_1011NV:
		case MODEL_SNH_1010N:
			return true;
		default:
			break;
		}
		
		return false;
	}
	
	/**
	 * Null, empty and whitespace-only strings all count as blank.
	 */
	public static boolean isBlank( String str ){
		
		if ( str == null ) return true;
		if ( str.trim().isEmpty() ) return true;
		
		return false;
	}
	
	/**
	 * Builds a big-endian int from bytes 9, 8, 7 and 6. Byte 9 lands in the top 8 bits and byte 6
	 * in the bottom 8. For example, bytes[9]=0x01 and bytes[6]=0x02, with zeros between, give
	 * 0x01000002. An array shorter than 10 throws inside the try, and 0 is returned.
	 */
	public static int readIntFromBytes( byte[] bytes ) {
		
		int val = 0;
		byte[] value = bytes;
		
		int pos = 0;
		long result = 0;
		try
		{
			// bytes 9..6, most significant byte first
			for ( int i = 9; i >= 6; i-- )
			{
				// Adding 256 to a negative byte recovers its unsigned value, for example -1
				// becomes 255, before shifting.
				if ( value[i] < 0 )
					result += ( value[i] + 256 ) << ( 24 - 8 * pos );
				else
					result += ( value[i] ) << ( 24 - 8 * pos );
				pos++;
			}
			val = (int) result;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return val;
	}
	
	/**
	 * Returns current ringer option with considering vibrate and sound settings
	 * @param context Application Context
	 * @return 0 : SILENT, 1 : VIBRATE, 2 : NORMAL, 3 : VIBRATE_AND_NORMAL
	 */
	public static int getRingerState( Context context ) {
		// Combines the system ringer mode with the user's push sound and vibrate preferences. The
		// second arguments to UserPrefs differ: TRUE for sound and FALSE for vibrate.
		AudioManager audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
		int currentRingMode = audioManager.getRingerMode();
		audioManager.getRingerMode();
		
		boolean bSound = UserPrefs.getUsePushSound( context, Boolean.TRUE );
		boolean bVibrate = UserPrefs.getUsePushVibrate( context, Boolean.FALSE );
		
		int state = 0; // Default value is SILENT
		
		switch ( currentRingMode )
		{
		// In vibrate mode, either preference being on yields 1. With both off the state stays 0.
		case AudioManager.RINGER_MODE_VIBRATE:
			if ( bSound == true ) state = 1;
			else if ( bVibrate == true ) state = 1;
			break;
		// In normal mode, sound on gives 3 with vibrate and 2 without. Sound off with vibrate on
		// gives 1, and both off gives 0.
		case AudioManager.RINGER_MODE_NORMAL:
			if ( bSound == true ) state = ( bVibrate == true ? 3 : 2 );
			else if ( bVibrate == true ) state = 1;
			break;
		// Silent and any other mode keep the default 0.
		default:
			break;
		}
		return state;
	}
	
	public static boolean isValidEmail( String email ) {
		Pattern p = Pattern.compile("^[A-Z0-9a-z\\.\\_\\%\\+\\-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}$", Pattern.CASE_INSENSITIVE);
	    Matcher m = p.matcher(email);
	    return m.matches();
	}
	
	public static InputFilter[] lengthFilterArray( int length ) {
		return new InputFilter[] { new InputFilter.LengthFilter( length ) };
	}
	
	public static float pxToDp( float px, Activity activity ) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// For example, density 2.0 turns 100 px into 50 dp.
		float dp = px / ( metrics.density );
		return dp;
	}
	
	/**
	 * Converts dp to pixels.
	 */
	public static float dpToPx( float dp , Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.density);
	}
	
	public static float dpToPxFromActivity( float dp , Activity activity ) {
		Resources resources = activity.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * ( metrics.density );
		return px;
	}
	
	public static int dpToPxScaled( int dpSize, Context context ) {

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by two thirds of the density. At density 3.0 the factor is 2, so 48 dp becomes 96
		// px. The result is truncated toward zero.
		float px = dpSize * (metrics.density * 2 / 3f);
		return (int)( px );

	}


	/**
	 * Looks up the two strip fields declared on the widget's runtime class and makes them
	 * accessible. If they do not exist there, it calls setStripEnabled(false) on that class
	 * instead. getDeclared lookups do not search superclasses, so a subclass of TabWidget reaches
	 * the fallback and then fails. Other reflection errors end the method silently.
	 */
	public static void hideTabStripCorners( TabWidget tabWidget ) {
		Field mBottomLeftStrip = null;
		Field mBottomRightStrip = null;

		try {
			mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
			mBottomRightStrip = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
			if (!mBottomLeftStrip.isAccessible()) {
				mBottomLeftStrip.setAccessible(true);
			}
			if (!mBottomRightStrip.isAccessible()) {
				mBottomRightStrip.setAccessible(true);
			}
		} catch (NoSuchFieldException e) {
			try {
				Method tabStripDisableMethod = tabWidget.getClass().getDeclaredMethod("setStripEnabled", boolean.class);
				tabStripDisableMethod.invoke(tabWidget, false);
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		} catch (Exception e) {
			return;
		}
	}

	// Given a path, delete all of its children, and the path itself if delete is true.
	public static void deletePath(String path, boolean delete) {
		deleteRecursive(new File(path), delete);
	}

	/**
	 * The flag is passed down to every nested directory. With false, all files anywhere below the
	 * path are removed, but the directories themselves, including nested ones, stay in place. A
	 * path that does not exist is ignored.
	 */
	private static void deleteRecursive(File fileOrDirectory, boolean dsc) {
		if (fileOrDirectory.exists() == false) {
			return;
		}

		// listFiles returns null for a plain file, so a file path skips the loop and is only
		// deleted when the flag is true.
		File[] file = fileOrDirectory.listFiles();
		if (file != null) {
			for (int i = 0; i < file.length; i++) {
				if (file[i].isDirectory()) {
					deleteRecursive(file[i], dsc);
				} else {
					file[i].delete();
				}
			}
		}

		if (dsc == true) {
			fileOrDirectory.delete();
		}
	}

	private static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPxRounded(Context context, int dpValue) {
		float density = getDensity(context);
		
		if (density != 1) {
			// Adding 0.5 before truncation rounds to the nearest pixel. At density 2.625, 10 dp
			// gives 26.25 + 0.5 = 26.75, which becomes 26.
			return (int) (dpValue * density + 0.5);
		}
		return dpValue;
	}

	public static int pxToDpRounded(Context context, int pxValue) {
		float density = getDensity(context);
		if (density != 1) {
			// At density 2.625, 100 px gives (100 - 0.5) / 2.625 ≈ 37.9, which truncates to 37. At
			// density 1 the value is returned unchanged.
			return (int) ((pxValue - 0.5)/density);
		}
		return pxValue;
	}
	
	public static boolean isXLargeMdpi(Context context) {
		// True only for an xlarge screen layout at the default 160 dpi density.
		return ( context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE
		&& context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_DEFAULT;
	}

	public static int getStatusBarHeight(Context context) {    
		int result = 0;    
		// Looks up the platform dimension by name in the "android" package. If it is not found,
		// the id is 0 and the height stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");    
		if (resourceId > 0) {        
			result = context.getResources().getDimensionPixelSize(resourceId);    
		}    
		return result;
	}
	
	public static int getNavigationBarHeight(Context context) {    
		int result = 0;
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");    
		if (resourceId > 0) {        
			result = resources.getDimensionPixelSize( resourceId );
		}    
		return result;
	}
	
	public static short[] bytesToShorts( byte[] bytes ) {
		
		// Reads each pair of bytes as one little-endian short, so {0x34, 0x12} becomes 0x1234. An
		// odd trailing byte is dropped by the integer division.
		short[] shorts = new short[bytes.length/2];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
		
		return shorts;
	}

	public static EnumCameraModel findCameraModel(String model) {
		
		// Returns the first constant, in declaration order, whose model string contains the given
		// text. Partial names can therefore match, and the enum order decides which one is picked.
		// A blank name always gives null.
		for (int i = 0; i < EnumCameraModel.values().length; i++) {
			if ( !isBlank(model) && EnumCameraModel.values()[i].model.contains(model)  ) {
				return EnumCameraModel.values()[i];
			}
		}
		return null;
	}
	
	/**
	 * True only for the eight listed BN models. A blank or unmatched name gives false.
	 */
	public static boolean isSnhBnModel(String model) {
		
		if ( isBlank( model ) ) return false;
		
		boolean isSupported = false;
		
		EnumCameraModel enumModel = CameraUtils.findCameraModel( model );
		if ( enumModel == null ) return false;
		switch ( enumModel )
		{
		case MODEL_SNH_P6410BN:
		case MODEL_SNH_E6110BN:
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_E6440BN:
		case MODEL_SNH_C6111BN:
		case MODEL_SNH_C6112BN:
		case MODEL_SNH_C6440BN:
		case MODEL_SNH_C6430BN_SD:
			isSupported = true;
			break;
		default:
			break;
		}
		
		return isSupported;
	}
	
	/**
	 * Same lookup as isSnhBnModel, narrowed to the single P6410 model.
	 */
	public static boolean isP6410Model( String model ) {
		
		if ( isBlank( model ) ) {
			return false;
		}
		
		boolean isSupported = false;
		
		EnumCameraModel enumModel = CameraUtils.findCameraModel( model );
		
		if ( enumModel == null ) return false;
		switch ( enumModel )
		{
		case MODEL_SNH_P6410BN:
			isSupported = true;
			break;
		default:
			break;
		}
		return isSupported;
	}
	
	/**
	 * Returns the file names of the directory at path in reverse order
	 * 
	 * @param path
	 * @return array of string having file names or null
	 */
	public static String[] listFilesReversed(String path) {
		String[] fileList = null;
		File folder = new File(path);
		// File.list returns null when the path is not a readable directory, and that null is
		// passed back to the caller.
		fileList = folder.list();
		if (fileList != null) {
		    // Sorts names in descending lexical order, so "b" comes before "a". Names that start
		    // with a sortable timestamp therefore come out newest first.
		    Arrays.sort(fileList, Collections.reverseOrder());
		}
		
		return fileList;
	}
	
	/**
	 * This method is used to put media file into  Android's media database
	 * @param context
	 * @param mediafile
	 */
	public static void scanMediaFile(Context context, String mediafile) {
		// Scan Mode
		Intent mediaScanIntent = new Intent();
		mediaScanIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		// Set URI
		String filepath = mediafile;
		final Uri contentUri = Uri.parse("file://" + filepath);
		mediaScanIntent.setData(contentUri);

		// Scan
		context.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Copies in 1 KB chunks and then deletes the source, so the file ends up moved rather than
	 * duplicated. An IOException is logged and leaves whatever has been written so far.
	 */
	public static void copyFile(String sourcePath, String destPath) {
		try {
			File inputFile = new File(sourcePath);
			File outputFile = new File(destPath);

			FileInputStream fis = new FileInputStream(inputFile);
			FileOutputStream fos = new FileOutputStream(outputFile);
			int nReadSize = 0;
			byte[] buffer = new byte[1024];

			// The loop ends when read returns -1 at end of file.
			while ((nReadSize = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, nReadSize);
			}

			fis.close();
			fos.close();
			inputFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int get40PercentHeight(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The context must be an Activity, or the cast throws. For example, a 1920-pixel-high
		// display gives 768.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int screenHeight = (int)(displayMetrics.heightPixels * .4f);
		return screenHeight;
	}
	
	/**
	 * The check runs against the usable space of the external storage root. Any exception,
	 * including the one raised when getExternalStorageRoot returns null, leaves the result at
	 * true.
	 */
	public static boolean hasEnoughSpace(long minimumSpace) {
		final String EXTERNAL_STORAGE_PATH = getExternalStorageRoot();
		
		boolean hasEnoughSpace = true;
		try {
			File folder = new File(EXTERNAL_STORAGE_PATH);
			
			if (folder.getUsableSpace() < minimumSpace) {
				hasEnoughSpace = false;
			}
			
			else {
				hasEnoughSpace = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return hasEnoughSpace;
			
	}

	public static long getCurrentUtcMillis() {
		// Formats the current instant as UTC wall-clock fields. It splits them on '-', space, ':'
		// or '.' and loads the six numbers into a Calendar in the device's default time zone
		// before reading its millis.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar cal = Calendar.getInstance();
		String[] array =  f.format(new Date()).split("-| |:|\\.");
		cal.set(Integer.parseInt(array[0]), Integer.parseInt(array[1]), Integer.parseInt(array[2]), Integer.parseInt(array[3]), Integer.parseInt(array[4]), Integer.parseInt(array[5]));
		long l = cal.getTimeInMillis();
		return l;
	}

	/**
	 * Swaps the first two dash-separated fields, so "a-b-c" becomes "b-a-c". Input without exactly
	 * three fields is returned unchanged, and null input comes back as null.
	 */
	public static String swapFirstTwoParts(String dateIn){
	    String result = dateIn;
	    try{
	        String[] part = dateIn.split("-");
	        if(part.length == 3){
	            String tmp = part[0];
	            part[0] = part[1];
	            part[1] = tmp;
	            result = part[0] + "-" + part[1] + "-" + part[2];
	        }
	    }catch(Exception e){
	    	e.getLocalizedMessage();
	    }
	    return result;
	}

	/**
	 * Swaps the first and last dash-separated fields, so "a-b-c" becomes "c-b-a". Other shapes and
	 * null are returned as given.
	 */
	public static String reverseDateParts(String dateIn){
	    String result = dateIn;
	    try{
	        String[] part = dateIn.split("-");
	        if(part.length == 3){
	            String tmp = part[0];
	            part[0] = part[2];
	            part[2] = tmp;
	            result = part[0] + "-" + part[1] + "-" + part[2];
	        }
	    }catch(Exception e){
	    	e.getLocalizedMessage();
	    }
	    return result;
	}

	/**
	 * Returns its argument unchanged, including null.
	 */
	public static final String identity(String value) {
		return value;
	}


}
