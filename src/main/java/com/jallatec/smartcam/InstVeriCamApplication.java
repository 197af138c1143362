/*
 * Sets up process-wide state. When the class loads, it loads the nbcrypto native library and
 * starts logging. onCreate chains a crash handler that dumps logs, runs a one-time migration, and
 * initializes the shared image loader. The migration re-saves stored credentials through UserPrefs
 * and copies private-key preference files into AesCrypto-encrypted stores. Static fields hold
 * session-wide flags and the current context for any class to read or set; the UserSession is held
 * per instance.
 */
package com.jallatec.smartcam;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.priveria.shc.constant.Information;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Map;

import unnamed.UserSession;
import unnamed.UserPrefs;
import unnamed.LogManager;
import unnamed.AesCrypto;
import unnamed.CameraUtils;

public class InstVeriCamApplication extends Application {

    private static final String TAG = InstVeriCamApplication.class.getSimpleName();
    static {
        System.loadLibrary("nbcrypto");
        LogManager.onLogStart();
    }

    public static boolean closeSession = false;

    public static boolean expireUser    = false;
    private UserSession user;
    private static boolean isDemo       = false;

    private static Context currentContext;
    private static boolean isIdUpdated  = false;

    public static String matricula;
    public static String country;
    public static String maintenance;
    public static String installation;

    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = null;

    @Override
    public void onCreate() {
        LogManager.enableLogging();
        LogManager.startLogging();


        // The old default handler is captured before the new one is installed, so the new handler
        // can delegate to it after dumping logs.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();

                // for un caught exception
                LogManager.cleanOldLogs(true);
                LogManager.dumpLogcat(true);

                mUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        });

        LogManager.onLogStart();
        // The flag is set only after both migrations return. If either throws, the flag stays
        // unset and the migration runs again on the next launch.
        if (UserPrefs.isApplyEncrypt(getApplicationContext()) == false) {
            applyEncryptIdPw();
            applyEncryptPrivateKey();
            UserPrefs.setApplyEncrypt(getApplicationContext());
        }

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
        ImageLoader.getInstance().init(config);
    }


    private void applyEncryptIdPw() {
        SharedPreferences pref = getSharedPreferences(UserPrefs.prefFileName, Context.MODE_PRIVATE);
        String tempId = pref.getString(Information.DataStore.KEY_TEMP_ID.name(), "");
        String tempPassword = pref.getString(Information.DataStore.KEY_TEMP_PASSWORD.name(), "");
        String userId = pref.getString(Information.DataStore.KEY_ID.name(), "");
        String userPassword = pref.getString(Information.DataStore.KEY_PASSWORD.name(), "");

        // Blank values are skipped, so absent entries are not re-saved as empty ones.
        if (!CameraUtils.isBlank(tempId)) {
            UserPrefs.setTempUserId(getApplicationContext(), tempId);
        }
        if (!CameraUtils.isBlank(tempPassword)) {
            UserPrefs.setTempUserPassword(getApplicationContext(), tempPassword);
        }
        if (!CameraUtils.isBlank(userId)) {
            UserPrefs.setUserId(getApplicationContext(), userId);
        }
        if (!CameraUtils.isBlank(userPassword)) {
            UserPrefs.setUserPassword(getApplicationContext(), userPassword);
        }
    }

    private void applyEncryptPrivateKey() {
        File file;
        // The directory scanned depends on the application class name; a name containing
        // MyCamApplication selects the other package's prefs directory.
        if (getApplicationContext() != null && getApplicationContext().getClass().getName().contains("MyCamApplication")) {
            file = new File("/data/data/com.fenvanix.jallatec/shared_prefs");
        }else {
            file = new File("/data/data/com.jallatec.smartcam/shared_prefs");
        }
        if (file.exists() && file.listFiles() != null) {
            for (File fileTemp : file.listFiles()) {
                String fileName = fileTemp.getName();
                if (fileName.startsWith(Information.DataStore.KEY_PRIVATE_KEY.name())) {
                    // Example: for KEY_PRIVATE_KEY#abc.xml, st_idx is 16 and sl_idx is 19. The old
                    // store is KEY_PRIVATE_KEY#abc, temp is abc, and the new store name has abc
                    // replaced by its encryption. Without a '#', st_idx is 0 and the whole base
                    // name is encrypted.
                    int st_idx = fileName.indexOf('#') + 1;
                    int sl_idx = fileName.lastIndexOf(".");
                    SharedPreferences pref = getSharedPreferences(fileName.substring(0, sl_idx), MODE_PRIVATE);
                    String temp = fileName.substring(st_idx, sl_idx);
                    SharedPreferences.Editor editor = getSharedPreferences(fileName.substring(0, sl_idx).replace(temp, AesCrypto.encrypt(AesCrypto.seed, temp)), MODE_PRIVATE).edit();
                    for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
                        String key = entry.getKey();
                        // Every stored value must be a String; any other type makes this cast
                        // throw.
                        String value = (String)entry.getValue();
                        editor.putString(key, AesCrypto.encrypt(AesCrypto.seed, value));
                    }
                    // The encrypted copy is committed before the original XML file is deleted.
                    editor.commit();
                    fileTemp.delete();
                }
            }
        }
    }

	public static boolean isDemo() {
		return isDemo;
	}

	public static void setDemo(boolean isDemo) {
		InstVeriCamApplication.isDemo = isDemo;
	}

    /**
     * Stays null until some caller sets it through setCurrentContext.
     */
    public static Context getCurrentContext() {
        return currentContext;
    }

    public static void setCurrentContext(Context currentContext) {
        InstVeriCamApplication.currentContext = currentContext;
    }

    public static boolean isIdUpdated() {
        return isIdUpdated;
    }

    public static void setIdUpdated(boolean isIdUpdated) {
        InstVeriCamApplication.isIdUpdated = isIdUpdated;
    }

    public UserSession getUserSession() {
        return user;
    }

    public void setUser(UserSession user) {
        this.user = user;
    }
	
}
