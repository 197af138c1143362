/*
 * Keeps one process-wide holder of the current and previous screen contexts, and routes chat
 * messages from LoginManager to the registered callbacks. setContext must be called as each screen
 * comes forward, so that hostContext trails context by one step. registerListener must be called
 * before any message is routed, and each message is sorted by its scheme prefix.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the context of the screen in front (context), the one shown before it (hostContext) and
 * whether the app's screens are in use (ready). registerListener hands incoming chat on to the
 * callbacks held in CallbackRegistry, by the scheme the text starts with.
 */
public class XmppControl {
    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from building two
     * holders.
     */
    private static XmppControl instance = null;

    public Context context = null;
    public Context hostContext = null;
    public boolean ready = false;
    public boolean isReady = false;

    public static synchronized XmppControl getInstance() {
        if (instance == null) {
            instance = new XmppControl();
        }
        return instance;
    }

    public final void setContext(Context context) {
        // The old context moves to hostContext before it is replaced, so after screens A then B,
        // context is B and hostContext is A.
        this.hostContext = this.context;
        this.context = context;
        isReady = true;
    }

    /**
     * "ctrl://" replies go to the handlerCallback (without the scheme), "strm://" relay data to the
     * statusCallback (whole text), "ipc://" camera replies to ResponseDispatcher.dispatch, and any
     * other text to the add-camera callback (if one is set) and to EventNotifier as an event message.
     */
    public final void registerListener() {
        LoginManager.getInstance().setOnReceiveChatListener(new LoginManager.ChatListener() {
            @Override
            public void onReceiveChat(String from, String param) {
                // The registry is read for each message, so callbacks set after registration still
                // receive later messages.
                CallbackRegistry registry = CallbackRegistry.getInstance();
                String ctrl = CameraUtils.withSchemeSuffix("ctrl");
                if (param.startsWith(ctrl)) {
                    if (registry.handlerCallback != null) {
                        registry.handlerCallback.onResult(param.substring(ctrl.length()));
                    }
                } else if (param.startsWith(CameraUtils.withSchemeSuffix("strm"))) {
                    // Both the holder and its inner callback are checked, since either may be
                    // unset; the message is then dropped.
                    if (registry.statusCallback != null && registry.statusCallback.callback != null) {
                        registry.statusCallback.callback.onValue(param);
                    }
                } else if (param.startsWith(CameraUtils.withSchemeSuffix("ipc"))) {
                    ResponseDispatcher.dispatch(registry, from, param);
                } else {
                    if (registry.motionCallback != null) {
                        registry.motionCallback.onAddCamera(param);
                    }
                    EventNotifier.getInstance().popupCallback.onEvent(from, param);
                }
            }
        });
    }
}
