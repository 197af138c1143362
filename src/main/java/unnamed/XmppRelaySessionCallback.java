/*
 * Handles the reply to a two-way session request: it marks the manager connected, stores the
 * sequence number and expire time, and updates the relay UI, or shows a password or disconnect
 * dialog on error.
 */
package unnamed;

import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.xmpp.XmppControlResponse;

public final class XmppRelaySessionCallback implements ResponseCallback
{
    final XmppRelayManager manager;

    public XmppRelaySessionCallback(final XmppRelayManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onResponse(final XmppControlResponse response) {
        final XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
        // Set before the switch, so even an error reply counts as connected for onValue and
        // disconnectXmppStream.
        this.manager.connected = true;
        switch (errorNumber) {
            case XmppControlErrorNone: {
                final String sno = response.params.getValue("sno");
                final String expire = response.params.getValue("expire");
                // Parsed inside the try, so a missing or non-numeric sno shows the disconnect
                // dialog.
                try {
                    // sno is stored before expire is parsed, so a bad expire leaves the new
                    // sequence number in place with expireTime -1.
                    this.manager.sequenceNo = Integer.parseInt(sno);
                    this.manager.expireTime = Integer.parseInt(expire);

                    if (this.manager.relayCallback != null) {
                        this.manager.relayCallback.setRelayUI(this.manager.expireTime);
                        // Disables the two-way and HQ options in the bottom menu once the session
                        // is granted.
                        this.manager.relayCallback.setOptionMenuKeepEnable(MediaLive.BottomOptionMenuEnum.TWO_WAY, false);
                        this.manager.relayCallback.setOptionMenuKeepEnable(MediaLive.BottomOptionMenuEnum.HQ, false);
                    }
                    else
                        LogManager.flushLog();
                }
                catch (Exception ex) {
                    this.manager.expireTime = -1;
                    if (this.manager.relayCallback != null)
                        this.manager.relayCallback.showDisconnectDialog();
                }

                break;
            }
            // A permission error asks for a new password instead of disconnecting.
            case XmppControlErrorPermissionDenied: {
                if (this.manager.relayCallback != null) {
                    this.manager.relayCallback.showChangePasswordDialog();
                    break;
                }
                LogManager.flushLog();
                break;
            }
            default: {
                if (this.manager.relayCallback != null) {
                    this.manager.relayCallback.showDisconnectDialog();
                    break;
                }
                LogManager.flushLog();
                break;
            }
        }
    }
}
