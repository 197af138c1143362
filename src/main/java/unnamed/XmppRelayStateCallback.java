/*
 * Handles the reply to a relay state request: on success it stores the new sequence number, stores
 * the delayed value as expireTime and calls setRelayDelayed; an error or an unparsable value shows
 * the disconnect dialog.
 */
package unnamed;

import com.priveria.shc.xmpp.XmppControlResponse;

public final class XmppRelayStateCallback implements ResponseCallback
{
    final XmppRelayManager manager;

    public XmppRelayStateCallback(final XmppRelayManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onResponse(final XmppControlResponse response) {
        switch (response.errorNumber) {
            default: {
                if (this.manager.relayCallback != null) {
                    this.manager.relayCallback.showDisconnectDialog();
                    break;
                }
                LogManager.flushLog();
                break;
            }

            case XmppControlErrorNone: {
                final String sno = response.params.getValue("sno");
                final String delayed = response.params.getValue("delayed");

                try {
                    // Unlike the session reply, this never sets connected, and expireTime changes
                    // only when a relay callback exists.
                    this.manager.sequenceNo = Integer.parseInt(sno);
                    if (this.manager.relayCallback != null) {
                        this.manager.expireTime = Integer.parseInt(delayed);
                        this.manager.relayCallback.setRelayDelayed();
                    }
                    else
                        LogManager.flushLog();
                }
                catch (Exception ex) {
                    this.manager.expireTime = -1;
                    if (this.manager.relayCallback != null)
                        this.manager.relayCallback.showDisconnectDialog();
                }
            }
        }
    }
}
