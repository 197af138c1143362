/*
 * Manages a single shared login to a chat and call service through the CallManager singleton.
 * login applies server and STUN settings, builds a JID from a device-based token and starts
 * CallManager. callStatusListener then receives login, session, ICE, chat and socket events,
 * updates loginState and reposts each event as a Message to a main-looper Handler, which passes it
 * to whichever listener has been registered. Credentials are kept in userId and password only
 * after a start is accepted. getToken reuses them to fetch an access token over HTTP and stores
 * the token and its expiry in UserPrefs under an AES-encrypted user id, which isTokenExpired reads
 * back.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixbelix.smartcam.CallManager;
import com.ixbelix.smartcam.CallManager.Configurations;
import com.ixbelix.smartcam.CallManager.IceConnectivityState;
import com.ixbelix.smartcam.CallManager.LogLevel;
import com.ixbelix.smartcam.CallManager.LoginState;
import com.ixbelix.smartcam.CallManager.LogoutReason;
import com.ixbelix.smartcam.CallManager.SessionState;
import com.ixbelix.smartcam.CallManager.TlsOptions;
import com.ixbelix.smartcam.ICallStatusListener;
import com.ixbelix.smartcam.IPresenceListener;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.data.TokenData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 로그인, 채팅 error handling 로직을 담당하는 class
 * */
public class LoginManager {
    public static final String TAG = "em";

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance; the
     * class lock is taken only while this is still null.
     */
    private static volatile LoginManager instance = null;
    /**
     * Full JID of the last login attempt: the trimmed id, the fixed domain, and the buildUidToken
     * result as the resource part.
     */
    private String loginJid;
    /**
     * userId and password are written only after CallManager.start accepts them; connect,
     * getToken, isTokenExpired and deleteLoginCount read them back.
     */
    public String userId;
    private String password;

    private IceConnectivityListener turnListener				= null;

    private SHCLoginStatusListener loginStatusListener          = null;
    private ChatListener chatListener                           = null;

    /**
     * Set by login (STATE_START, or back to STATE_NONE when start is refused) and by
     * OnLoginStatus; isLoggedIn and isLoggingIn are both derived from it.
     */
    private LoginState loginState = LoginState.STATE_NONE;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
    	if(instance == null){
    		synchronized(LoginManager.class){
    			if(instance == null)
    				instance = new LoginManager();
    		}
    	}
        return instance;
    }

    /**
     * Copies stunServers into a list, then sets the fixed XMPP server, media address, required TLS
     * and verbose logging on CallManager's current configuration; login stops when this returns
     * false.
     */
    private boolean applyConfiguration() {
        ArrayList<String> stunAddresses = new ArrayList<String>();
        for (String stunServer : stunServers)
            stunAddresses.add(stunServer);

        Configurations configuration = callManager.getConfiguration();
        configuration.server = "xmpp-eu01.videohub.example:5222";
        configuration.elbAddress = "media-eu01.videohub.example:443";
        configuration.tlsOption = TlsOptions.TLS_REQUIRED;
        configuration.logLevel = LogLevel.LS_VERBOSE;
        configuration.logging = true;

        boolean applied = false;
        if (callManager != null) {
            callManager.setStunServerAddress(stunAddresses);
            applied = callManager.setConfiguration(configuration);
        }

        return applied;
    }

    /**
     * 로그인 정보가 비어있다면 prefs에서 가져와 로그인을 시도한다.
     * @param isTokenExpired 이미 로그인 중이어도 다시 시도한다.
     * */
    public final void connect(final Context context, final boolean isTokenExpired) {
        // Credentials held in memory come first; if either one is blank, both are reloaded from
        // UserPrefs together, so a stored id is never paired with an in-memory password.
        String id = userId;
        String password = this.password;

        if (CameraUtils.isBlank(id) || CameraUtils.isBlank(password)) {
            id = UserPrefs.getUserId(context);
            password = UserPrefs.getUserPassword(context);

            new StringBuilder().append(context.getClass().getSimpleName()).append("  , id = ").append(id)
                    .append("  , password = ").append(password);
            LogManager.d();
        }

        login(id, password, isTokenExpired);
    }

    /**
     * @param isTokenExpired 이미 로그인 중이어도 다시 시도한다.
     * */
    public final void login(String id, String password, final boolean isTokenExpired) {
        int timeOut = 30000;
        new StringBuilder("connect id = ").append(id).append(", password = ").append(password)
                .append(", timeOut = ").append(timeOut);
        LogManager.d();

        // The configuration is applied before the credential checks, so it reaches CallManager
        // even when blank input makes the method return early.
        if (!applyConfiguration()) {
            LogManager.e();
            return;
        }

        if (CameraUtils.isBlank(id) || CameraUtils.isBlank(password)) {
            LogManager.e();
            return;
        }

       // A repeat call with the credentials already stored is dropped while the login is in START
       // or OPENING, unless isTokenExpired forces it; different credentials skip this check.
       if (userId != null && userId.equals(id)
           && this.password != null && this.password.equals(password)) {

           if (isLoggingIn() && !isTokenExpired) {
               LogManager.e();
               return;
           }
       }

        try {
            // buildUidToken can append random digits, so two attempts on the same device can carry
            // different JIDs.
            loginJid = id.trim() + "@xmpp-eu01.videohub.example/" + buildUidToken();
            new StringBuilder("mLoginJid = ").append(loginJid);
            LogManager.d();

            // Presence events go to RosterManager's cache. A missing listener is only logged.
            presenceListener = RosterManager.getInstance().presenceListener;
            if (presenceListener == null) {
                LogManager.e();
            }

            // Set before start so that isLoggingIn already reports true while CallManager
            // connects, until OnLoginStatus replaces the state.
            loginState = LoginState.STATE_START;
            if (callManager.start(loginJid, password, timeOut, callStatusListener, presenceListener)) {
                LogManager.d();

                // Credentials are kept only on an accepted start; a refused start restores
                // STATE_NONE and leaves the previous credentials in place.
                userId = id;
                this.password = password;
            } else {
                loginState = LoginState.STATE_NONE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CallManager를 정지한다.
     * */
    public final boolean stop() {
        // Returns CallManager's own result, or false if stopping throws.
        try {
            LogManager.d();
            return callManager.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public final boolean isLoggedIn() {
        // Only STATE_OPEN counts here; STATE_START and STATE_OPENING are reported by isLoggingIn
        // instead.
        return loginState.equals(LoginState.STATE_OPEN);
    }

    public final boolean isLoggingIn() {
        return loginState.equals(LoginState.STATE_START) || loginState.equals(LoginState.STATE_OPENING);
    }

    public final void deleteLoginCount() {
        // Uses the id of the last accepted login, which is still null if no start has been
        // accepted yet.
        deleteLoginCount(userId);
    }

    /**
     * Posts the id as username to the server's login-count endpoint; the response handler only
     * logs which result code from 0 to 3 came back, and nothing is reported to the caller.
     */
    public final void deleteLoginCount(String id) {
        final HttpRequest http = new HttpRequest();
        RequestParams params = new RequestParams();

        params.put("username", id);

        String url = "https://www-eu01.videohub.example/web/cmm/loginCountDelete.do";
        "url = ".concat(url);
        LogManager.d();
        "id = ".concat(String.valueOf(id));
        LogManager.d();

        http.send(url, params, new HttpResponseHandler() {
            @Override
            public void handleMessage(Message msg) {
                "msg initializeWebLoginCount==> ".concat(String.valueOf(msg));
                LogManager.d();

                try {
                    switch (msg.what) {
                        case 0:
                            LogManager.d();
                            break;

                        case 1:
                            LogManager.d();
                            break;

                        case 2:
                            LogManager.d();
                            break;

                        case 3:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * xmpp를 통해 chat메세지를 보낸다.
     * @return success
     * */
    public final boolean sendChat(String to, String message) {
        // Returns false without sending unless loginState is STATE_OPEN; otherwise it returns what
        // CallManager.sendChat reports, or false if that throws.
        try {
            boolean result = false;
            if(isLoggedIn()) {
                new StringBuilder("sendChat to = ").append(to).append("\n sendChat message = ").append(message);
                LogManager.d();
                result = callManager.sendChat(to, message);
            } else {
                LogManager.d();
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns false for any class listed in SHCConstant.preLoginActivities and true for every
     * other class, comparing with equals.
     */
    public static boolean isAllowedClass(Class<?> arg) {
        for (Class<?> clazz : SHCConstant.preLoginActivities) {
            if (arg.equals(clazz)) {
                return false;
            }
        }

        return true;
    }

    /**
     * SHCLoginStatusListener(interface) 를 setting한다.
     * */
    public final void setOnLoginStatusListener(SHCLoginStatusListener listener) {
        // listener.getClass() throws a NullPointerException on null, so this setter cannot clear
        // the listener.
        new StringBuilder("setOnLoginStatusListener : ").append(listener.getClass().getSimpleName());
        LogManager.d();
        loginStatusListener = listener;
    }

    /**
     * ChatListener(interface) 를 setting한다.
     * */
    public final void setOnReceiveChatListener(ChatListener listener) {
        // As with the login status setter, a null listener throws here instead of clearing the
        // field.
        new StringBuilder("setOnReceiveChatListener : ").append(listener.getClass().getSimpleName());
        LogManager.d();
        chatListener = listener;
    }

// ---------------------------------------------------------------------------------------------------------------------------------------

    /** Listener : Presence Callback*/
    private IPresenceListener presenceListener = null;

    /**
     * Takes the device IMEI from TelephonyManager, or the sanitized Wi-Fi MAC when there is none.
     * It then cuts the id to 16 characters or pads it with randomDigits and prefixes the fixed
     * tag. Example: a 15-digit IMEI gives digit 1, and randomDigits(1) adds one digit from 0 to 8.
     */
    private static String buildUidToken() {
        TelephonyManager tm = (TelephonyManager) XmppControl.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);

        String uniqueIMEI = tm.getDeviceId();
        String id = uniqueIMEI;
        if (uniqueIMEI == null || uniqueIMEI.equals(""))
            id = getWifiMacId();

        // digit is negative for ids longer than 16, which are cut, and zero at exactly 16, where
        // randomDigits returns an empty string. If both sources are empty, digit is 16,
        // randomDigits falls back to range 99, and the id becomes at most two digits.
        int digit = 16 - id.length();
        if (digit < 0)
            id = id.substring(0, 16);
        else
            id += randomDigits(digit);

        return "uida:" + id;
    }

    /**
     * Returns a random int in [0, 10^digit - 1) as a decimal string with no leading zeros, so the
     * result can be shorter than digit characters. Example: digit 3 builds "1000", so range is 999
     * and values run from 0 to 998.
     */
    private static String randomDigits(int digit) {
        if (digit <= 0)
            return "";

        String dividedNumber = "1";
        for (int i = 0; i < digit; i++)
            dividedNumber += "0";

        // Fallback range: from digit 10 upward the built number exceeds the int range, parseInt
        // throws, and the values stay between 0 and 98.
        int range = 99;
        try {
            range = Integer.parseInt(dividedNumber) - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        double rand = Math.random() * range;
        int randomValue = (int) rand;
        new StringBuilder("getRandomNumber digit = ").append(digit).append(", range = ").append(range)
                .append(", randomValue = ").append(randomValue);
        LogManager.d();
        return String.valueOf(randomValue);
    }

    /**
     * Returns an empty string when there is no connection info; otherwise the MAC address goes
     * through sanitize, which strips its ':' separators and keeps the hex characters.
     */
    private static String getWifiMacId() {
        WifiManager manager = (WifiManager) XmppControl.getInstance().context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();

        String id = "";
        if (info == null)
            return id;

        id = info.getMacAddress();
        return sanitize(id);
    }

    /**
     * Removes every character outside the bracketed set; a MAC such as "aa:bb:cc:dd:ee:ff" becomes
     * its 12 hex characters.
     */
    private static String sanitize(String source) {
        // 한글, 알파벳, 숫자 및 whitespace 문자들만 허용한다.
        String regex = "[^가-힣xfe0-9a-zA-Z\\s]";

        return source.replaceAll(regex, "");
    }

// ---------------------------------------------------------------------------------------------------------------------------------------

    public interface TurnCredentialListener {
    }

    public interface IceConnectivityListener {
    }

    public interface SHCLoginStatusListener {
        /**
         * Gets the loginState value current when the handler runs, together with the reason from
         * OnLoginStatus.
         */
        void OnLoginStatus(LoginState loginState, LogoutReason reason);
    }


    private TurnCredentialListener iceListener                  = null;

    /**
     * Public and assigned directly by callers; the handler passes it only the SessionState, not
     * the session id.
     */
    public SessionStateListener sessionStateListener			= null;


    /** custom handler */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so every callback reposted here reaches the listeners on the
        // main thread, in the order the messages were sent.
        @Override
		public final void handleMessage(Message msg) {
			new StringBuilder("@@ LoginManager mHandler @@  msg.what = ").append(msg.what);
			LogManager.d();

			switch (msg.what) {
                // login status
                case 1001:
                    // Reads the loginState field at delivery time; OnLoginStatus set it before
                    // posting, but a later callback can overwrite it before this runs.
                    if(loginStatusListener != null){
                        LogManager.d();
                        LogoutReason reason = (LogoutReason) msg.obj;
                        loginStatusListener.OnLoginStatus(loginState, reason);
                    } else {
                        LogManager.e();
                    }
                    break;

				// session state
				case 1002:
					// Without a listener, the session state is dropped after logging.
					if(sessionStateListener != null){
						Bundle bundle = msg.getData();
						String sessionId = bundle.getString("sessionId");
                        SessionState state = (SessionState) msg.obj;
                        sessionStateListener.OnSessionState(state);
					} else {
						LogManager.e();
					}
					break;

                // turn credential unavailable
                case 1005:
                    if(iceListener != null){
                        TurnCredentialListener listener = iceListener;
                    } else {
                        LogManager.e();
                    }
                    break;

				// ice connectivity state
				case 1004:
					if(turnListener != null){
						Bundle bundle = msg.getData();
						String sessionId = bundle.getString("sessionId");
                        Object state = msg.obj;
						IceConnectivityListener listener = turnListener;
					} else {
						LogManager.e();
					}
					break;

                // received chat
                case 1003:
                    // With no chat listener set, XmppControl.registerListener is asked to install
                    // one, and the message is delivered only if a listener exists after that call;
                    // otherwise it is dropped.
                    if(chatListener == null) {
                        LogManager.e();
                        XmppControl.getInstance().registerListener();
                    }

                    if(chatListener != null){
                        Bundle bundle = msg.getData();
                        String from = bundle.getString("from");
                        String param = bundle.getString("param");
                        chatListener.onReceiveChat(from, param);
                    }
                    break;
			    default:
			        break;
			}
		}
	};

    /**
     * Handed to CallManager in this order by applyConfiguration on every login.
     */
    private final String[] stunServers = {"stun-eu01.videohub.example", "stun.xten.com", "stun.ekiga.net", "stun.sipgate.net", "stun.ideasip.com"};

    /**
     * Process-wide CallManager instance, shared with any other code that calls getSingleton.
     */
    private CallManager callManager = CallManager.getSingleton();

    /** Listener : Call Callback*/
    private ICallStatusListener callStatusListener = new ICallStatusListener() {
        // Reposts code 1005 and requests a new token without checking the stored expiry and
        // without a callback.
        @Override
        public final void OnTurnCredentialUnavailable() {
            new StringBuilder().append(Thread.currentThread().getName()).append(" OnTurnCredentialUnavailable");
            LogManager.d();

            Message msg = new Message();
            msg.what = 1005;
            handler.sendMessage(msg);

            LoginManager.this.getToken(false, null);
        }

        @Override
        public final void OnSessionState(String sessionId, SessionState state) {
            new StringBuilder().append(Thread.currentThread().getName()).append(" OnSessionState sessionId ==> ")
                    .append(sessionId).append("SessionState state ==> ").append(state);
            LogManager.d();

            // The session id goes in the Bundle and the state in obj, so the handler can rebuild
            // both on the main thread.
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", sessionId);
            Message msg = new Message();
            msg.setData(bundle);
            msg.obj = state;
            msg.what = 1002;
            handler.sendMessage(msg);
        }

        @Override
        public final void OnReceiveChat(String from, String param) {
            new StringBuilder().append(Thread.currentThread().getName()).append(" OnReceiveChat from ==> ").append(from)
                    .append(", param ==> ").append(param);
            LogManager.d();

            // The sender and the payload travel as Bundle strings under "from" and "param", the
            // keys the 1003 case reads back.
            Bundle bundle = new Bundle();
            bundle.putString("from", from);
            bundle.putString("param", param);
            Message msg = new Message();
            msg.setData(bundle);
            msg.what = 1003;
            handler.sendMessage(msg);
        }

        @Override
        public final void OnIceConnectivityState(String sessionId, IceConnectivityState state) {
            new StringBuilder().append(Thread.currentThread().getName())
                    .append(" OnIceConnectivityState sessionId ==> ").append(sessionId)
                    .append(", IceConnectivityState state ==> ").append(state);
            LogManager.d();

            // Same packing as OnSessionState, sent as code 1004.
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", sessionId);
            Message msg = new Message();
            msg.setData(bundle);
            msg.obj = state;
            msg.what = 1004;
            handler.sendMessage(msg);
        }

        @Override
        public final void OnLoginStatus(LoginState state, LogoutReason reason) {
            new StringBuilder().append(Thread.currentThread().getName()).append(" LoginState => ").append(state)
                    .append(", LogoutReason => ").append(reason);
            LogManager.d();

            // Updated on the callback thread before posting, so isLoggedIn and isLoggingIn change
            // at once, before the handler notifies the status listener.
            loginState = state;

            LogManager.d();
            Message msg = new Message();
            msg.obj = reason;
            msg.what = 1001;
            handler.sendMessage(msg);

            // On STATE_OPEN, rosters are reloaded and the token is refreshed only if it is within
            // seven minutes of expiry; STATE_OPENING empties the roster cache.
            if (state.equals(LoginState.STATE_OPEN)) {
                RosterManager.getInstance().refreshRosters();
                getToken(true, null);
            } else if (state.equals(LoginState.STATE_OPENING)) {
                RosterManager.getInstance().clearRosters();
            }
        }

        @Override
        public final void OnXmppSocketDisconnected(int error) {
            "OnXmppSocketDisconnected error = ".concat(String.valueOf(error));
            // Socket errors are only logged and leave loginState unchanged; state changes come
            // only through OnLoginStatus.
            LogManager.e();
        }

        @Override
        public final void OnXmppSocketSendError(int error) {
            "OnXmppSocketSendError error = ".concat(String.valueOf(error));
            LogManager.e();
        }
    };


// ---------------------------------------------------------------------------------------------------------------------------------------


    /**
     * access token 요청 결과를 전달받는 callback
     * */
    public interface TokenCallback {
        /**
         * onTokenReady is also called synchronously when the stored token is still valid and no
         * request is sent.
         */
        void onTokenReady();
        void onRequestFailed();
    }

    /**
     * Fetches an access token for the stored credentials and saves the token and its expiry under
     * the encrypted user id, notifying the optional callback for the result codes handled below.
     */
    public final void getToken(final boolean isCheckExpireTime, final TokenCallback listener) {
        "getToken() isCheckExpireTime = ".concat(String.valueOf(isCheckExpireTime));
        LogManager.d();

        // When isCheckExpireTime is true and more than seven minutes remain, the request is
        // skipped; when it is false, a request is always sent.
        if (isCheckExpireTime) {
            boolean isExpireToken = isTokenExpired();

            "getToken() result isExpireToken = ".concat(String.valueOf(isExpireToken));
            LogManager.d();
            if (!isExpireToken) {
                if (listener != null)
                    listener.onTokenReady();
                return;
            }
        }

        final HttpRequest http = new HttpRequest();
        RequestParams params = new RequestParams();

        // Credentials are captured now, so the response handler keys the storage by this id even
        // if userId changes while the request is running.
        final String id = userId;
        final String password = this.password;

        params.put("userid", id);
        params.put("userpw", password);

        FirmwareDataSerializer serializer = new FirmwareDataSerializer();
        // The Gson TypeToken supplies the TokenData type that FirmwareDataSerializer deserializes
        // the response body into.
        Type mType = new TypeToken<TokenData>(){}.getType();

        String url = "https://www-eu01.videohub.example/web/Auth.stw?cmd=getToken";
        "url = ".concat(url);
        LogManager.d();
        new StringBuilder("id = ").append(id).append("  , password = ").append(password);
        LogManager.d();
        http.send(url, params, new HttpResponseHandler() {
            @Override
            public void handleMessage(Message msg) {
                "msg TOKEN==> ".concat(String.valueOf(msg));
                LogManager.d();

                try {
                    Context context = XmppControl.getInstance().context;
                    switch (msg.what) {
                        case 0:
                            LogManager.d();
                            String data1 = String.valueOf(msg.obj);
                            TokenData data = (TokenData) serializer.deserialize(data1, mType);

                            String token = data.getAccessToken();
                            "SUCCESS_MESSAGE data TOKEN==> ".concat(String.valueOf(token));
                            LogManager.d();

                            // The AES-encrypted user id is the key for both the token and its
                            // expiry, the same key isTokenExpired builds.
                            String encryptedId = AesCrypto.encrypt(AesCrypto.seed, id);
                            String expireTime = data.getExpireTime();
                            if (!CameraUtils.isBlank(expireTime)) {
                                "expireTime = ".concat(String.valueOf(expireTime));
                                LogManager.d();
                                // Splits on '-', space, ':' and '.', and reads the first six parts
                                // as year, month, day, hour, minute and second. Fewer than six
                                // parts or a non-numeric part throws, the catch below swallows it,
                                // and neither the expiry nor the token is stored.
                                String dateToken[] = expireTime.split("-| |:|\\.");
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Integer.parseInt(dateToken[0]), Integer.parseInt(dateToken[1]),
                                        Integer.parseInt(dateToken[2]), Integer.parseInt(dateToken[3]),
                                        Integer.parseInt(dateToken[4]), Integer.parseInt(dateToken[5]));

                                // Stored as epoch milliseconds of a Calendar in the device's
                                // default time zone.
                                UserPrefs.setExpireTime(context, encryptedId, calendar.getTimeInMillis());
                            }

                            if (!CameraUtils.isBlank(token))
                                UserPrefs.setEncryptedPref(context, encryptedId, token);

                            break;

                        // Code 1 is only logged, code 2 reports a failure and code 3 reports the
                        // token as ready.
                        case 1:
                            LogManager.d();
                            break;

                        case 2:
                            LogManager.d();
                            if (listener != null)
                                listener.onRequestFailed();
                            break;

                        case 3:
                            LogManager.d();
                            if (listener != null)
                                listener.onTokenReady();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the stored expiry for the encrypted userId. A value of 0 means nothing is saved and
     * counts as expired; otherwise the token counts as expired when less than seven minutes
     * remain.
     */
    private boolean isTokenExpired() {
        Context context = XmppControl.getInstance().context;

        String id = userId;
        String encryptedId = AesCrypto.encrypt(AesCrypto.seed, id);

        long expireTime = UserPrefs.getExpireTime(context, encryptedId);

        "SHCPreferences expireTime = ".concat(String.valueOf(expireTime));
        LogManager.d();
        if (expireTime == 0L)
            return true;

        long utcTime = CameraUtils.getCurrentUtcMillis();

        // Example: 10 minutes left gives 600000, which is not below 420000, so the result is
        // false; 5 minutes, or an expiry already past (a negative delta), gives true.
        long deltas = expireTime - utcTime;
        boolean isExpireTime = deltas < 7 * 60 * 1000;

        // These two Calendars only feed the debug log and do not affect the result.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(expireTime);
        calendar2.setTimeInMillis(utcTime);

        new StringBuilder("expireTimeCal = ").append(calendar1.get(Calendar.YEAR)).append(".").append(calendar1.get(Calendar.MONTH))
                .append(".").append(calendar1.get(Calendar.DAY_OF_MONTH)).append("   ").append(calendar1.get(Calendar.HOUR_OF_DAY))
                .append(":").append(calendar1.get(Calendar.MINUTE)).append(":").append(calendar1.get(Calendar.SECOND));
        LogManager.d();
        new StringBuilder("utcTimeCal    = ").append(calendar2.get(Calendar.YEAR)).append(".").append(calendar2.get(Calendar.MONTH))
                .append(".").append(calendar2.get(Calendar.DAY_OF_MONTH)).append("   ").append(calendar2.get(Calendar.HOUR_OF_DAY))
                .append(":").append(calendar2.get(Calendar.MINUTE)).append(":").append(calendar2.get(Calendar.SECOND));
        LogManager.d();

        "isResultExpired = ".concat(String.valueOf(isExpireTime));
        LogManager.d();
        return isExpireTime;
    }

// ---------------------------------------------------------------------------------------------------------------------------------------

    public interface SessionStateListener {
        /**
         * Called on the main thread from the handler with the state from OnSessionState.
         */
        void OnSessionState(SessionState state);
    }

    public interface ChatListener {
        /**
         * Called on the main thread with the Bundle strings from OnReceiveChat; a null result from
         * bundle.getString is passed on as is.
         */
        void onReceiveChat(String from, String param);
    }
}
