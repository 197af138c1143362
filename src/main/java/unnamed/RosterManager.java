/*
 * Caches contact roster entries keyed by lowercased bare jid and relays presence events to one UI
 * observer. Each callback reaching presenceListener first updates rosterTable, then copies its
 * arguments into a Bundle and posts a Message to handler. The handler runs on the main looper and
 * forwards the values to listener, or drops them when listener is null. Command methods forward to
 * the CallManager singleton only while LoginManager reports a login, and return false both when
 * logged out and on any thrown exception. Query methods read the cache, and getRosterList orders
 * available contacts before unavailable ones.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixbelix.smartcam.CallManager;
import com.ixbelix.smartcam.IPresenceListener;
import com.priveria.shc.data.RosterInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class RosterManager {

    private static final String LOG_TAG = "ep";
    /**
     * volatile so the unsynchronized first check in getInstance never sees a half-built instance.
     */
    private static volatile RosterManager INSTANCE = null;

    /**
     * Set by the client. Events that reach handler while it is null are lost, since nothing queues
     * them.
     */
    public PresenceObserver listener = null;
    private CallManager callManager = CallManager.getSingleton();
    private LoginManager loginState = LoginManager.getInstance();

    /**
     * Adds no methods of its own; it is the type a client assigns to listener.
     */
    public interface PresenceObserver extends IPresenceListener {
    }

    //RosterInfo에서 닉네임 기준으로 이름순 정렬
    private Comparator<RosterInfo> rosterComparator = new Comparator<RosterInfo>() {

        @Override
        public int compare(RosterInfo info1, RosterInfo info2) {
            // Names are trimmed and compared case-sensitively, so "Zed" sorts before "abe" because
            // uppercase letters come first.
            String name1 = info1.getNickName().trim();
            String name2 = info2.getNickName().trim();
            return name1.compareTo(name2);
        }
    };

    // RosterInfo 일정 부분 Cache
    // key : bare jid, jid
    public ConcurrentHashMap<String, RosterInfo> rosterTable = null;

    /**
     * Fallback model names, keyed by the lowercased jid exactly as passed to setModelName,
     * resource part included.
     */
    private HashMap<String, String> modelNames = new HashMap<String, String>();

    /**
     * Bound to the main looper, so handleMessage always runs on the main thread, whichever thread
     * posts the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {

            // Codes match the senders in presenceListener: 2001 remove, 2002 subscription request,
            // 2003 presence, 2004 add. Any other code is ignored.
            switch (msg.what) {
                case 2003:
                    if (listener != null) {
                        final Bundle data = msg.getData();
                        final String jid = data.getString("jid");
                        final String resources = data.getString("resources");
                        final String nickName = data.getString("nickName");
                        final String subScriptionState = data.getString("subScriptionState");
                        // Missing booleans fall back to false, and getInt returns 0 when priority
                        // is absent.
                        final boolean available = data.getBoolean("available", false);
                        final int priority = data.getInt("priority");
                        final boolean status = data.getBoolean("status", false);
                        listener.OnPresenceStatus(jid, resources, nickName, subScriptionState, available, priority, status);
                    } else {
                        // Without a listener the event is discarded; nothing keeps it for a
                        // listener set later.
                        LogManager.onLogStart();
                    }
                    break;

                case 2004:
                    if (listener != null) {
                        final Bundle data = msg.getData();
                        final String jid = data.getString("jid");
                        final String subscription = data.getString("subscription");
                        listener.OnAddBuddyState(jid, subscription);
                    } else {
                        LogManager.onLogStart();
                    }
                    break;

                case 2001:
                    if (listener != null) {
                        final Bundle data = msg.getData();
                        final String jid = data.getString("jid");
                        final String subscription = data.getString("subscription");
                        listener.OnRemoveBuddyState(jid, subscription);
                    } else {
                        LogManager.onLogStart();
                    }
                    break;

                case 2002:
                    if (listener != null) {
                        final Bundle data = msg.getData();
                        final String jid = data.getString("jid");
                        listener.OnRecvSubscriptionRequest(jid);
                    } else {
                        LogManager.onLogStart();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs on whatever thread invokes it. Every callback that changes rosterTable does so before
     * posting, so the cache is already current when the main-thread listener hears of the event.
     */
    IPresenceListener presenceListener = new IPresenceListener() {
        @Override
        public final void OnRemoveBuddyState(String jid, String subscription) {
            LogManager.onLogStart();

            //jid로 rosterTable에서 Data 삭제... 해당하는 jid가 없을 수는 있다.
            if (subscription.equals("remove")) {
                // Only a "remove" subscription drops the cached entry, and removing an absent bare
                // jid does nothing. The event is posted to the main thread in every case.
                String bareJid = getBareJid(jid);
                rosterTable.remove(bareJid);
            }

            final Bundle data = new Bundle();
            data.putString("jid", jid);
            data.putString("subscription", subscription);
            final Message msg = new Message();
            msg.setData(data);
            msg.what = 2001;
            RosterManager.this.handler.sendMessage(msg);
        }

        @Override
        public final void OnRecvSubscriptionRequest(String jid) {
            LogManager.onLogStart();
            try {
                // Every incoming request is approved before the listener hears of it. If approval
                // throws, the trace is printed and the event is still posted.
                callManager.approveSubscriber(jid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bundle data = new Bundle();
            data.putString("jid", jid);
            final Message msg = new Message();
            msg.setData(data);
            msg.what = 2002;
            RosterManager.this.handler.sendMessage(msg);
        }

        @Override
        public final void OnPresenceStatus(String jid, String resources, String nickName, String subScriptionState,
                                           boolean available, int priority, boolean status) {

            LogManager.onLogStart();

            // Builds the logged-in account's own bare jid from userId and the fixed service
            // domain, so the comparison below can skip self-presence.
            String getCurentLoginBareJid = loginState.userId.trim() + "@im.service.example";
            LogManager.onLogStart();

            // Compared case-insensitively. Presence for the own account neither enters the cache
            // nor reaches the listener.
            if (getCurentLoginBareJid.equalsIgnoreCase(getBareJid(jid))) {
                LogManager.onLogStart();
                return;
            }

            //Contact 모두 삭제시 clear.
            if (CameraUtils.isBlank(jid)) {
                LogManager.onLogStart();
                // A blank jid clears every cached entry, yet the event is still posted with that
                // blank jid.
                if (rosterTable != null) {
                    rosterTable.clear();
                }
            } else {
                // Replaces any earlier entry for the same bare jid, so the latest presence wins.
                // Subscription state, priority and status are not cached, only forwarded.
                final RosterInfo rosterInfo = new RosterInfo(jid, nickName, resources, available);
                rosterTable.put(getBareJid(jid), rosterInfo);
            }

            final Bundle data = new Bundle();
            data.putString("jid", jid);
            data.putString("resources", resources);
            data.putString("nickName", nickName);
            data.putString("subScriptionState", subScriptionState);
            data.putBoolean("available", available);
            data.putInt("priority", priority);
            data.putBoolean("status", status);
            final Message msg = new Message();
            msg.setData(data);
            msg.what = 2003;
            RosterManager.this.handler.sendMessage(msg);
        }

        @Override
        public final void OnAddBuddyState(String jid, String subscription) {

            LogManager.onLogStart();
            final Bundle data = new Bundle();
            data.putString("jid", jid);
            data.putString("subscription", subscription);
            final Message msg = new Message();
            msg.setData(data);
            msg.what = 2004;
            RosterManager.this.handler.sendMessage(msg);
        }

    };

    private RosterManager() {
        rosterTable = new ConcurrentHashMap<String, RosterInfo>();
    }

    /**
     * Double-checked locking: the lock is taken only while INSTANCE is still null. The second
     * check stops two threads that both passed the first check from each building an instance.
     */
    public static RosterManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RosterManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RosterManager();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Returns the CallManager result when logged in; being logged out or an exception yields
     * false.
     */
    public final boolean setPriority(int priority) {

        if (loginState.isLoggedIn()) {
            LogManager.onLogStart();
            try {
                return callManager.setPriority(priority);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogManager.onLogStart();
        }

        return false;
    }

    public final boolean addBuddy(String jid) {
        if (loginState.isLoggedIn()) {
            try {
                // Priority 50 is set before every add and its boolean result is ignored. Because
                // setPriority catches its own exceptions, only a throw from addBuddy reaches this
                // catch.
                setPriority(50);
                LogManager.onLogStart();
                return callManager.addBuddy(jid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogManager.onLogStart();
        }

        return false;
    }

    public final boolean removeBuddy(String jid) {

        // A blank jid is rejected before the login check, so no CallManager call is made.
        if (CameraUtils.isBlank(jid)) {
            LogManager.onLogStart();
            return false;
        }

        if (loginState.isLoggedIn()) {
            LogManager.onLogStart();
            try {
                return callManager.removeBuddy(jid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogManager.onLogStart();
        }

        return false;
    }


    public final boolean changeNickName(String jid, String nickName) {

        if (loginState.isLoggedIn()) {
            LogManager.onLogStart();
            try {
                // Only the server side is asked to change the name; the cached RosterInfo keeps
                // its old nickname here.
                return callManager.updateBuddy(jid, nickName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogManager.onLogStart();
        }

        return false;
    }


    public final boolean refreshRosters() {

        if (loginState.isLoggedIn()) {
            LogManager.onLogStart();
            try {
                // Clearing first drops contacts the server no longer reports. Until fresh presence
                // events arrive, getRosterList returns an empty list, and the cache stays empty
                // even if the refresh call throws.
                clearRosters();
                return callManager.refreshRosters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogManager.onLogStart();
        }

        return false;
    }


    // Asks again for the camera's presence. Unlike refreshRosters the table is kept, so the camera's
    // entry stays readable until its new presence replaces it.
    public static boolean refreshBuddy(String jid) {
        RosterManager rosterManager = getInstance();
        if (CameraUtils.isBlank(jid) == false && rosterManager.loginState.isLoggedIn()) {
            LogManager.onLogStart();
            try {
                // The jid only gates the call; the request refreshes the whole roster without
                // clearing the table.
                return rosterManager.callManager.refreshRosters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogManager.onLogStart();
        }

        return false;
    }

    public final void clearRosters() {
        // Locks the same Object.class monitor as findFullJid and buildSortedRosters, so a clear
        // never runs in the middle of their loops over rosterTable.
        synchronized (Object.class) {
            try {
                if (rosterTable != null) {
                    rosterTable.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean hasBuddy(String jid) {
        try {
            // Expands a short name to a full jid first, then tests the cache by its bare form. Any
            // exception counts as absent.
            jid = findFullJid(jid);
            boolean isExist = isBuddyPresent(jid);
            return isExist;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //jid bare jid를 얻는 함수
    public static String getBareJid(String jid) {
        LogManager.onLogStart();
        if (CameraUtils.isBlank(jid)) {
            return null;
        }

        // Lowercases, then cuts at the first slash: "Cam1@host/res" becomes "cam1@host", and a jid
        // without a slash is only lowercased.
        String bareJid = jid.toLowerCase();
        try {
            // For input of just "/", split yields an empty array, so the index throws and the
            // catch keeps the lowercased input.
            bareJid = bareJid.split("\\/")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bareJid;
    }

    //jid를 사용자 table에서 존재 여부를 판단하는 함수
    public final boolean isBuddyPresent(String jid) {
        //jid를 bare jid로 변경
        String bareJid = getBareJid(jid);
        LogManager.onLogStart();
        // A blank jid makes bareJid null, and ConcurrentHashMap.get(null) throws
        // NullPointerException, which the catch turns into false.
        try {
            // check existance
            boolean isExist = (rosterTable.get(bareJid) != null);
            LogManager.onLogStart();
            return isExist;
        } catch (Exception e) {
            LogManager.onLogStart();
            e.printStackTrace();
            return false;
        }
    }

    // Rosters를 가져오는 함수
    public final synchronized ArrayList<RosterInfo> getRosterList() {
        // Synchronized on this instance. It returns null rather than an empty list when building
        // fails, so callers must check for null.
        try {
            return buildSortedRosters();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getUserName(String jid) {

        if (CameraUtils.isBlank(jid)) {
            return null;
        }
        try {
            // Keeps the part before the first '@': "cam1@host/res" gives "cam1", and a jid with no
            // '@' is returned whole.
            return jid.split("@")[0];
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //서버에 등록된 사용자 중 jid가 일치하는 1번째 사용자의 jid를 얻어오는 함수

    public final synchronized String findFullJid(String shortJid) {

        // Lowercases the short name and appends the service domain. If a cached key equals that,
        // the entry's stored jid is returned, and it may carry a resource; otherwise the
        // constructed jid is returned. Blank input gives null.
        String fullJid = null;
        if (CameraUtils.isBlank(shortJid) == false) {
            shortJid = shortJid.toLowerCase();
            fullJid = shortJid + "@im.service.example";
            try {
                synchronized (Object.class) {
                    for (String jid : rosterTable.keySet()) {
                        if (jid.toLowerCase().equals(fullJid)) {
                            RosterInfo rosterInfo = rosterTable.get(jid);
                            fullJid = rosterInfo.getJid();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fullJid;
    }

    public final void setModelName(String jid, String modelName) {
        LogManager.onLogStart();
        // A null jid or model name is ignored. Keys are lowercased, so getModelName matches
        // regardless of case.
        if (jid == null || modelName == null) {
            return;
        }

        String jidTmp = jid.toLowerCase();
        if (modelNames == null) {
            modelNames = new HashMap<String, String>();
        }

        modelNames.put(jidTmp, modelName);
    }

    public final String getModelName(String jid) {
        LogManager.onLogStart();
        // Blank input gives an empty string, but an unknown jid can give null when neither the
        // cached entry nor modelNames has a name.
        if (CameraUtils.isBlank(jid)) {
            return "";
        }
        final String tmpJid = jid.toLowerCase();
        String resultModelName = null;
        // The cached entry's model name is preferred. modelNames is consulted only when that is
        // blank, using the lowercased full jid, not the bare one.
        final RosterInfo rosterInfo = getRosterInfo(jid);
        if (rosterInfo != null) {
            resultModelName = rosterInfo.getModelName();
            LogManager.onLogStart();
        }

        if (CameraUtils.isBlank(resultModelName)) {
            if (modelNames != null) {
                resultModelName = modelNames.get(tmpJid);
                LogManager.onLogStart();
            }
        }

        return resultModelName;
    }

    //bare jid로 rosterTable에서 RosterInfo를 얻는 함수
    public final synchronized RosterInfo getRosterInfo(String jid) {
        // Looks up by bare jid, so "Cam1@host/res" finds the entry stored under "cam1@host"; blank
        // input returns null.
        jid = getBareJid(jid);
        try {
            if (CameraUtils.isBlank(jid) == false && rosterTable != null) {
                return rosterTable.get(jid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //현재 사용가능한 유저 목록이 앞에 나오고 사용 불가능한 유저들이 뒤에 나오도록 order Sorting하는 함수
    private ArrayList<RosterInfo> buildSortedRosters() {
        synchronized (Object.class) {
            // Splits entries into available and the rest, sorts each part by nickname, and
            // concatenates the parts. For example, available b, unavailable a and available a
            // yield available a, available b, unavailable a.
            ArrayList<RosterInfo> accessibleUsers = new ArrayList<RosterInfo>();
            ArrayList<RosterInfo> disabledUsers = new ArrayList<RosterInfo>();
            for (String key : rosterTable.keySet()) {
                LogManager.onLogStart();
                RosterInfo info = rosterTable.get(key);
                if (info != null && info.isAvailable()) {
                    accessibleUsers.add(info);
                } else {
                    disabledUsers.add(info);
                }
            }

            // do sort
            //nickname을 기준으로 오름차순 정렬을 하게 된다.
            Collections.sort(accessibleUsers, rosterComparator);
            Collections.sort(disabledUsers, rosterComparator);
            // The result is a new list, so callers may reorder it without touching rosterTable,
            // though the RosterInfo objects are the same ones the cache holds.
            ArrayList<RosterInfo> sorted = new ArrayList<RosterInfo>();
            sorted.addAll(accessibleUsers);
            sorted.addAll(disabledUsers);

            LogManager.onLogStart();
            for (RosterInfo info : sorted) {
                info.getNickName();
                LogManager.onLogStart();
            }

            LogManager.onLogStart();
            return sorted;
        }

    }
}
