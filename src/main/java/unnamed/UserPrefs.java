/*
 * Persists login state, credentials, notification switches, per-user key values, firmware records,
 * an encryption flag and the status bar height in Android SharedPreferences, through static
 * methods that each take a Context. Four private helpers open a file in MODE_PRIVATE and read or
 * write one string or boolean; the public methods either go through them or open files directly.
 * Secret strings pass through AesCrypto.encrypt before storage and AesCrypto.decrypt after
 * loading, always with AesCrypto.seed, so a value must be read back through the matching getter
 * rather than raw. Most values share the file named prefFileName, while expiry times go to a file
 * named by expireTimeKey and private-key values go to a per-user file whose name embeds the stored
 * ID.
 */
package unnamed;

import static com.priveria.shc.constant.Information.DataStore.KEY_EXPIRE_TIME;
import static com.priveria.shc.constant.Information.DataStore.KEY_ID;
import static com.priveria.shc.constant.Information.DataStore.KEY_PASSWORD;
import static com.priveria.shc.constant.Information.DataStore.KEY_PRIVATE_KEY;
import static com.priveria.shc.constant.Information.DataStore.KEY_TEMP_ID;
import static com.priveria.shc.constant.Information.DataStore.KEY_TEMP_PASSWORD;
import static com.priveria.shc.constant.Information.DataStore.LOGIN_AUTO_STATUS;
import static com.priveria.shc.constant.Information.DataStore.LOGIN_USER_STATUS;
import static com.priveria.shc.constant.Information.DataStore.SAVE_XMPP_SERVICE;

import android.content.Context;
import android.content.SharedPreferences;

import com.priveria.shc.constant.Information;
import com.priveria.shc.data.FirmwareData;

/**
 * Has no instance state; the preference files are the only shared state, so values survive process
 * restarts and any caller with a Context sees the same data.
 */
public class UserPrefs {

    private static final String TAG = "ej";
    /**
     * Name of the main preferences file, derived from the enum constant's name(); it is public, so
     * code outside this class can open the same file.
     */
    public static final String prefFileName = SAVE_XMPP_SERVICE.name();

    /**
     * Keys are enum constant names, so renaming a constant changes the stored key and leaves
     * values saved under the old name unreachable.
     */
    private static final String loginUserStatusKey = LOGIN_USER_STATUS.name();
    private static final String idKey = KEY_ID.name();
    private static final String passwordKey = KEY_PASSWORD.name();
    private static final String tempIdKey = KEY_TEMP_ID.name();
    private static final String tempPasswordKey = KEY_TEMP_PASSWORD.name();

    /**
     * Used as a file name rather than a key: setExpireTime and getExpireTime open a separate
     * preferences file with this name and take the key from the caller.
     */
    private static final String expireTimeKey = KEY_EXPIRE_TIME.name();
    private static final String loginAutoStatusKey = LOGIN_AUTO_STATUS.name();

    /**
     * Returns "" instead of defValue when the preferences object is null; otherwise it returns the
     * stored string, or defValue when the key is absent.
     */
    private static String readStringPref(Context context, String fileName, String key, String defValue) {

        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        if (pref == null) {
            return "";
        }

        return pref.getString(key, defValue);
    }

    private static void writeStringPref(Context context, String fileName, String key, String value) {

        // commit() writes synchronously before returning, and its boolean result is not checked.
        SharedPreferences.Editor edit = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();

        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Returns false regardless of defValue when the preferences object is null; getBoolean unboxes
     * defValue, so a null defValue throws NullPointerException.
     */
    private static Boolean readBoolPref(Context context, String fileName, String key, Boolean defValue) {

        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        if (pref == null) {
            return false;
        }

        return pref.getBoolean(key, defValue);
    }

    /**
     * putBoolean unboxes value, so passing null throws NullPointerException before anything is
     * written.
     */
    private static void writeBoolPref(Context context, String fileName, String key, Boolean value) {

        SharedPreferences.Editor edit = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();

        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Stays false until setLoggedIn or saveUserInfo(..., true) runs; setLoggedIn can only set
     * true, so the flag is cleared only through saveUserInfo with false.
     */
    public static boolean isLoggedIn(Context context) {
        return readBoolPref(context, UserPrefs.prefFileName, loginUserStatusKey, false);
    }

    public static void setLoggedIn(Context context) {
        writeBoolPref(context, UserPrefs.prefFileName, loginUserStatusKey, true);
    }

    /**
     * Encrypts under a caller-chosen key in the main file; getEncryptedPref passes "" to decrypt
     * when the key is absent.
     */
    public static void setEncryptedPref(Context context, String key, String text) {
        String encryptedText = AesCrypto.encrypt(AesCrypto.seed, text);
        writeStringPref(context, UserPrefs.prefFileName, key, encryptedText);
    }

    public static String getEncryptedPref(Context context, String key) {
        String text = readStringPref(context, UserPrefs.prefFileName, key, "");
        return AesCrypto.decrypt(AesCrypto.seed, text);
    }

    /**
     * For example, setExpireTime(ctx, "k", 3600000) stores the encryption of the text "3600000"
     * under "k" in the expiry file.
     */
    public static void setExpireTime(Context context, String key, long utcExpireTime) {
        String strTime = String.valueOf(utcExpireTime);
        String encryptedTime = AesCrypto.encrypt(AesCrypto.seed, strTime);
        writeStringPref(context, UserPrefs.expireTimeKey, key, encryptedTime);
    }

    /**
     * A blank stored value gives 0; otherwise the decrypted text goes to Long.valueOf, which
     * throws NumberFormatException if it is not a decimal long.
     */
    public static long getExpireTime(Context context, String key) {
        String result = readStringPref(context, UserPrefs.expireTimeKey, key, "");

        if (CameraUtils.isBlank(result)) {
            return 0;
        }
        String decryptedTime = AesCrypto.decrypt(AesCrypto.seed, result);
        return Long.valueOf(decryptedTime);
    }

    /**
     * The ciphertext written here also forms the suffix of the private-key file name, so changing
     * the ID switches which private-key file later calls use.
     */
    public static void setUserId(Context context, String id) {

        String encryptedId = AesCrypto.encrypt(AesCrypto.seed, id);
        writeStringPref(context, UserPrefs.prefFileName, idKey, encryptedId);
    }

    public static String getUserId(Context context) {
        String encryptedId = readStringPref(context, UserPrefs.prefFileName, idKey, "");
        return AesCrypto.decrypt(AesCrypto.seed, encryptedId);
    }

    public static void setUserPassword(Context context, String password) {
        String encryptedPw = AesCrypto.encrypt(AesCrypto.seed, password);
        writeStringPref(context, UserPrefs.prefFileName, passwordKey, encryptedPw);
    }

    public static String getUserPassword(Context context) {
        String encryptedPw = readStringPref(context, UserPrefs.prefFileName, passwordKey, "");
        return AesCrypto.decrypt(AesCrypto.seed, encryptedPw);
    }

    /**
     * Writes the same keys as the temp entries in saveUserInfo, each encrypted separately.
     */
    public static void setTempUserId(Context context, String id) {
        String encryptedId = AesCrypto.encrypt(AesCrypto.seed, id);
        writeStringPref(context, UserPrefs.prefFileName, tempIdKey, encryptedId);
    }

    public static void setTempUserPassword(Context context, String password) {
        String encryptedPw = AesCrypto.encrypt(AesCrypto.seed, password);
        writeStringPref(context, UserPrefs.prefFileName, tempPasswordKey, encryptedPw);
    }

    /**
     * Defaults to false when auto login has never been set.
     */
    public static boolean isLoginAuto(Context context) {
        return readBoolPref(context, UserPrefs.prefFileName, loginAutoStatusKey, false);
    }

    public static void setLoginAuto(Context context, boolean isLoginAuto) {
        writeBoolPref(context, UserPrefs.prefFileName, loginAutoStatusKey, isLoginAuto);
    }


    // For notification
    // 수신 설정을 모두 저장한다.
    private static final String KEY_USE_PUSH_ALERT = "KEY_USE_PUSH_ALERT";
    private static final String KEY_USE_PUSH_SOUND = "KEY_USE_PUSH_SOUND";
    private static final String KEY_USE_PUSH_VIBRATE = "KEY_USE_PUSH_VIBRATE";

    private static final String KEY_USE_POPUP_ALERT = "KEY_USE_POPUP_ALERT";
    private static final String KEY_USE_POPUP_ALERT_ON_SCREENOFF = "KEY_USE_POPUP_ALERT_ON_SCREENOFF";
    private static final String KEY_USE_POPUP_LIVE_HQ_MODE = "KEY_USE_POPUP_LIVE_HQ_MODE";

    /**
     * Defaults to true when never set, unlike the other notification getters, which fall back to
     * the caller's defValue.
     */
    public static boolean isUsePushAlert(Context context) {
        return readBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_PUSH_ALERT, true);
    }

    public static void setUsePushAlert(Context context, boolean isUsePushAlert) {
        writeBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_PUSH_ALERT, isUsePushAlert);
    }

    /**
     * defValue must not be null, because readBoolPref unboxes it.
     */
    public static Boolean getUsePushSound(Context context, Boolean defValue) {
        return readBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_PUSH_SOUND, defValue);
    }

    public static void setUsePushSound(Context context, Boolean isUsePushSound) {
        writeBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_PUSH_SOUND, isUsePushSound);
    }

    public static Boolean getUsePushVibrate(Context context, Boolean defValue) {
        return readBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_PUSH_VIBRATE, defValue);
    }

    public static void setUsePushVibrate(Context context, Boolean isUsePushVibrate) {
        writeBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_PUSH_VIBRATE, isUsePushVibrate);
    }

    public static Boolean getUsePopupAlert(Context context, Boolean defValue) {
        return readBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_POPUP_ALERT, defValue);
    }

    public static void setUsePopupAlert(Context context, Boolean isUsePopup) {
        writeBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_POPUP_ALERT, isUsePopup);
    }

    public static Boolean getUsePopupAlertOnScreenOff(Context context, Boolean defValue) {
        return readBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_POPUP_ALERT_ON_SCREENOFF, defValue);
    }

    public static void setUsePopupAlertOnScreenOff(Context context, Boolean isUsePopupScreenOff) {
        writeBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_POPUP_ALERT_ON_SCREENOFF, isUsePopupScreenOff);
    }

    public static Boolean getUsePopupLiveHqMode(Context context, Boolean defValue) {
        return readBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_POPUP_LIVE_HQ_MODE, defValue);
    }

    public static void setUsePopupLiveHqMode(Context context, Boolean isUsePopupLiveHQMode) {
        writeBoolPref(context, UserPrefs.prefFileName, UserPrefs.KEY_USE_POPUP_LIVE_HQ_MODE, isUsePopupLiveHQMode);
    }


    /**
     * Compares the decrypted text, not the stored ciphertext, against the empty string.
     */
    public static boolean hasPrivateKey(Context context, String privateKey) {
        return !UserPrefs.getPrivateKeyValue(context, privateKey).equals("");
    }

    /**
     * The value goes to the file "KEY_PRIVATE_KEY#" plus the ID exactly as stored, still
     * encrypted; when no ID is saved, the file name ends in "#" alone.
     */
    public static void setPrivateKeyValue(Context context, String privateKey, String value) {
        String strKey = AesCrypto.encrypt(AesCrypto.seed, value);
        SharedPreferences perf = context.getSharedPreferences(SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE);
        String myId = perf.getString(KEY_ID.name(), "");
        SharedPreferences.Editor edit = context.getSharedPreferences(KEY_PRIVATE_KEY.name() + "#" + myId, Context.MODE_PRIVATE).edit();
        edit.putString(privateKey, strKey);
        edit.commit();
    }

    /**
     * Reads the stored ID without decrypting it, matching setPrivateKeyValue, so both methods
     * resolve the same file; a key that was never set yields "" passed to decrypt.
     */
    public static String getPrivateKeyValue(Context context, String privateKey) {
        SharedPreferences perf = context.getSharedPreferences(SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE);
        String myId = perf.getString(KEY_ID.name(), "");

        SharedPreferences pref = context.getSharedPreferences(KEY_PRIVATE_KEY.name() + "#" + myId, Context.MODE_PRIVATE);

        String strKeyValue = pref.getString(privateKey, "");
        return AesCrypto.decrypt(AesCrypto.seed, strKeyValue);
    }

    private static final String FIRMWARE_PREFIX_KEY = "FirmwareData";

    /**
     * With did "A1", the key is "FirmwareDataA1"; the serialized record is stored as a plain
     * string without AesCrypto.
     */
    public static void saveFirmwareData(Context context, String did, String deviceModelName, String firmwareVersion, long deviceCheckTime) {
        FirmwareData firmwareData = new FirmwareData(deviceModelName, firmwareVersion, deviceCheckTime);
        String saveFormat = new FirmwareDataSerializer().serialize(firmwareData);
        String firmwareKey = FIRMWARE_PREFIX_KEY + did;
        writeStringPref(context, prefFileName, firmwareKey, saveFormat);
    }

    /**
     * Removes the same "FirmwareData" plus did key that saveFirmwareData writes; if that key is
     * absent, nothing changes.
     */
    public static void removeFirmwareData(Context context, String did) {
        String firmwareKey = FIRMWARE_PREFIX_KEY + did;
        SharedPreferences prefrence = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefrence.edit();
        edit.remove(firmwareKey);
        edit.commit();
    }

    // encryption applied status
    private static final String KEY_APPLY_ENCRYPT = "KEY_APPLY_ENCRYPT";

    /**
     * Only ever sets true; no method in this class clears the flag.
     */
    public static void setApplyEncrypt(Context context) {
        writeBoolPref(context, prefFileName, KEY_APPLY_ENCRYPT, true);
    }

    public static boolean isApplyEncrypt(Context context) {
        return readBoolPref(context, prefFileName, KEY_APPLY_ENCRYPT, false);
    }

    private static final String KEY_STATUS_BAR_HEIGHT = "KEY_STATUS_BAR_HEIGHT";

    /**
     * Returns -1 when no height was saved and 0 when the preferences object is null, so a negative
     * result means no height has been stored yet.
     */
    public static int getStatusBarHeight(Context context){
        SharedPreferences prefrence = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return prefrence == null ? 0 : prefrence.getInt(KEY_STATUS_BAR_HEIGHT, -1);
    }

    /**
     * Writes the login flag, ID, password and temp copies through one editor and one commit, so
     * all five values land together or none do. The ID and password are each encrypted once, and
     * the same ciphertext is reused for the permanent and temp entries. LogManager.onLogStop runs
     * outside the try, so its exceptions propagate. Any exception inside the try, including one
     * from encryption, is caught and discarded, and the commit is then skipped.
     */
    public static void saveUserInfo(Context context, boolean isLogined, String userid, String userpw) {
        LogManager.onLogStop();
        try {
            SharedPreferences perf = context.getSharedPreferences(
                    Information.DataStore.SAVE_XMPP_SERVICE.name(),
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor edit = perf.edit();
            edit.putBoolean(LOGIN_USER_STATUS.name(), isLogined);

            String encryptedID = AesCrypto.encrypt(AesCrypto.seed, userid);
            String encryptedPW = AesCrypto.encrypt(AesCrypto.seed, userpw);

            // save encrypted login information.
            edit.putString(KEY_ID.name(), encryptedID);
            edit.putString(KEY_PASSWORD.name(), encryptedPW);

            // save temp information
            edit.putString(KEY_TEMP_ID.name(), encryptedID);
            edit.putString(KEY_TEMP_PASSWORD.name(), encryptedPW);

            edit.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Stored with putInt under the same key that getStatusBarHeight reads with getInt.
     */
    public static void setStatusBarHeight(Context context, int height) {
        SharedPreferences prefrence = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefrence.edit();
        edit.putInt(KEY_STATUS_BAR_HEIGHT, height);
        edit.commit();
    }


}
