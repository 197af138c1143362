/*
 * Reads and writes a handful of values in the private "app_preferences" store, and builds the
 * DeviceInfo that the video tasks send with their service calls. Each getter and setter opens the
 * same preferences file itself, so nothing is cached between calls. Setters use commit(), which
 * writes synchronously and returns whether the write succeeded. createDeviceInfo combines the
 * default display's size with the stored or locale-derived language and country.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.WindowManager;

import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.jallatec.smartcam.R;

import java.util.Locale;

/**
 * App settings.
 *
 */
public final class AppSettings {
	
	public static int codeOne = 1;
	public static int codeTwo = 2;
	public static int codeThree = 3;
	public static int codeFour = 4;
	
	/**
	 * Get country.
	 * @param context context
	 * @return country
	 */
	public static String getCountry(Context context){
		
    	SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    	// The locale's country is only the default for a missing "app_country" key. A stored value
    	// always wins, even a blank one, which is why the next check is needed.
    	String strReturn = prefs.getString("app_country", context.getResources().getConfiguration().locale.getCountry());
    	// A blank or whitespace-only result falls back to "ES". This covers both a stored empty
    	// string and a locale that has no country.
    	if (strReturn == null || strReturn.trim().equalsIgnoreCase("")){
    		return "ES";
    	} else {
    		return strReturn;
    	}
	}
	
	/**
	 * Get language2.
	 */
	private static String getLanguage(Context context){
		
    	SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);    
    	
    	// The locale language counts as supported if any entry of R.array.languages equals it or
    	// contains it as a substring.
    	String[] strLangs = context.getResources().getStringArray(R.array.languages);
    	boolean bSupp = false;
    	
    	for (String slang : strLangs){
    		if (slang.equals(Locale.getDefault().getLanguage())) {
    			bSupp = true;
    		} else if (slang.contains(Locale.getDefault().getLanguage())){
    			bSupp = true;
    		} 
    	}

    	// In both branches a stored "app_lang" wins. The supported check only picks the fallback:
    	// "es" for an unsupported locale, otherwise the locale's own language code.
    	if (bSupp==false){
        	return prefs.getString("app_lang", "es");
    	} else {
    		return prefs.getString("app_lang", Locale.getDefault().getLanguage());
    	}
	}
	
	public static boolean setCountry(Context context, String c){
		
    	SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("app_country", c);
    	// commit() blocks until the value is written and returns false if the write failed.
    	return editor.commit();
	}
	
	public static boolean setUserName(Context context, String c){
		
    	SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("userName", c);
    	return editor.commit();
	}
	
	public static boolean setUserPass(Context context, String c){
		
    	SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("userPass", c);
    	return editor.commit();
	}
	
	public static String getUserName(Context context){
		
    	SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    	// Returns null when no user name has been stored yet.
    	return prefs.getString("userName", null);
	}
	
	public static String getUserPass(Context context){
		
    	SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    	return prefs.getString("userPass", null);
	}
	
	/**
	 * Create device info.
	 * @throws InvalidParamException 
	 */
	public static DeviceInfo createDeviceInfo(Context context) throws InvalidParamException {
		
		// The resolution string is width "x" height of the default display in pixels, for example
		// "1080x1920".
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    
		// Only resolution, language and country vary between calls; every other argument is a
		// fixed literal. getLanguage and getCountry each re-read the preferences on every call.
		return new DeviceInfo("AND", "AND_53", "1", "Android", 
				"2.0", display.getWidth()+"x"+display.getHeight(), getLanguage(context), "0", getCountry(context));
	}
	
	/**
	 * Set notifications enabled
	 */
	public static boolean setNotificationsEnabled(Context context, boolean set){
		
    	SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("notifications_active", set);
    	return editor.commit();
	}
}
