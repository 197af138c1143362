/*
 * Holds one shared set of screen callbacks and records, per numeric callback id, the simple class
 * name of the Context that registered it. Each setter stores its callback and maps its id to the
 * caller's class name through registerCallbackId. clear(false) compares those names with
 * XmppControl's current context, so only callbacks owned by other screens are dropped, while
 * clear(true) drops everything.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 화면별로 등록한 콜백을 보관한다.
 */
public class CallbackRegistry {
    public static final String TAG = "eo";
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final CallbackRegistry instance = new CallbackRegistry();

    public RelayCallbackHolder statusCallback = null;
    public ValueCallbackHolder dataCallback = null;
    public ResponseDispatcher pushCallback = null;
    public ResponseListener deviceCallback = null;
    public AddCameraListener motionCallback = null;
    public MessageCallback callbackListener = null;
    /**
     * Maps callback id to the owner's simple class name. A later registration under the same id
     * replaces the name, so ownership follows the most recent caller.
     */
    private Hashtable<Integer, String> callbackIds = null;

    public Callbacks.ResultCallback handlerCallback = null;
    public boolean registrationMode = false;

    public static CallbackRegistry getInstance() {
        return instance;
    }

    private CallbackRegistry() {
        callbackIds = new Hashtable();
    }

    /**
     * Undoes setPushCallback by clearing the field and its 1004 entry, so clear(false) no longer
     * finds an owner for it.
     */
    public final void clearPushCallback() {
        LogManager.onLogPause();
        if (instance != null) {
            pushCallback = null;
            callbackIds.remove(Integer.valueOf(1004));
        }
    }

    /**
     * With isAll false, only ids 1001, 1002, 1004 and 1006 are released, and only when their
     * recorded owner differs from the current context's simple name; deviceCallback and
     * callbackListener are never touched. Example: status registered by screen A, push by screen
     * B, current screen B: statusCallback becomes null and 1001 is removed, while 1004 stays.
     */
    public final void clear(boolean isAll) {
        "clear isAll = ".concat(String.valueOf(isAll));
        LogManager.onLogPause();
        if (instance != null) {
            if (isAll) {
                statusCallback = null;
                dataCallback = null;
                pushCallback = null;
                deviceCallback = null;
                motionCallback = null;
                callbackListener = null;

                callbackIds.clear();
            } else {
                Iterator<Integer> it = callbackIds.keySet().iterator();
                // Ids are collected here and removed after the loop, because removing entries
                // while iterating the Hashtable key set would make the iterator throw
                // ConcurrentModificationException.
                ArrayList<Integer> deleteIds = new ArrayList<>();
                while (it.hasNext()) {
                    int index = it.next();
                    // Matching is by simple class name only, so two classes sharing a simple name
                    // count as the same owner.
                    if (callbackIds.get(index).equals(XmppControl.getInstance().context.getClass().getSimpleName())) {
                        continue;
                    } else {
                        switch (index) {
                            case 1001:
                                statusCallback = null;
                                deleteIds.add(index);
                                break;
                            case 1002:
                                dataCallback = null;
                                deleteIds.add(index);
                                break;
                            case 1004:
                                pushCallback = null;
                                deleteIds.add(index);
                                break;
                            case 1006:
                                motionCallback = null;
                                deleteIds.add(index);
                                break;
                        }
                    }
                }

                for (int id : deleteIds) {
                    callbackIds.remove(id);
                }
                deleteIds.clear();
            }
        }
    }

    public final void registerCallbackId(Context context, int callbackId) {
        try {
            // A null Context records no owner, yet the setters still store the callback.
            if ((callbackIds != null) && (context != null)) {
                String simpleName = context.getClass().getSimpleName();
                callbackIds.put(callbackId, simpleName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setStatusCallback(Context context, RelayCallbackHolder callback) {
        registerCallbackId(context, 1001);
        statusCallback = callback;
    }

    public final void setPushCallback(Context context, ResponseDispatcher callback) {
        registerCallbackId(context, 1004);
        pushCallback = callback;
    }

    /**
     * Set by the add-camera screen while a camera that is not yet registered answers it. Nothing
     * in the tree reads it yet.
     */
    public final void setRegistrationMode(boolean mode) {
        registrationMode = mode;
    }

    public final void setMotionCallback(Context context, AddCameraListener callback) {
        registerCallbackId(context, 1006);
        motionCallback = callback;
    }
}
