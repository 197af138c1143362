/*
 * Reacts to system broadcasts. When a connectivity change reports a connected network, it either
 * stops or restarts the XMPP login through the shared LoginManager, depending on which screen is
 * current. A boot-completed broadcast is only logged.
 */
package com.priveria.shc.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priveria.shc.constant.SHCConstant;

import unnamed.LogManager;
import unnamed.LoginManager;
import unnamed.XmppControl;

public class XmppBCReceiver extends BroadcastReceiver {
    private static final String logTag = "XmppBCReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.onLogStart();

        new StringBuilder("intent.getAction() = ").append(intent.getAction());
        LogManager.onLogStart();
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            LoginManager xmppConnection = LoginManager.getInstance();
            try {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo.isConnected()) {
                    // Uses the context held by XmppControl and falls back to the receiver's own
                    // context when that is null.
                    Context activity = XmppControl.getInstance().context;
                    if (activity == null) { activity = context; }
                    // these screens stop the connection instead of reconnecting
                    for (Class clazz : SHCConstant.preLoginActivities) {
                        // Compares exact classes, so a subclass of a listed screen does not stop
                        // the connection and reconnects instead.
                        if (activity.getClass().equals(clazz)) {
                            xmppConnection.stop();
                            return;
                        }
                    }
                    // Reached for any other context, including the receiver's own when XmppControl
                    // holds none.
                    xmppConnection.connect(context, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            LogManager.onLogStart();
        }
    }
}
