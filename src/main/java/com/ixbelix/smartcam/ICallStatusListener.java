/*
 * Callbacks for login and logout, incoming chat, call session and ICE state changes, missing TURN
 * credentials and XMPP socket errors. They arrive off the UI thread, so an implementation must
 * post any view change to that thread.
 */
package com.ixbelix.smartcam;

import com.ixbelix.smartcam.CallManager.IceConnectivityState;
import com.ixbelix.smartcam.CallManager.LoginState;
import com.ixbelix.smartcam.CallManager.LogoutReason;
import com.ixbelix.smartcam.CallManager.SessionState;

/**
 * Login, chat and call events, delivered by CallManager's static cb* methods on the native thread.
 */
public interface ICallStatusListener {
    void OnTurnCredentialUnavailable();
    void OnLoginStatus(LoginState state, LogoutReason reason);
    void OnReceiveChat(String from, String message);
    void OnSessionState(String sessionId, SessionState state);
    void OnIceConnectivityState(String sessionId, IceConnectivityState state);
    void OnXmppSocketDisconnected(int reason);
    void OnXmppSocketSendError(int reason);
}
