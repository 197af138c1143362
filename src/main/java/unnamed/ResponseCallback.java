/*
 * One callback that receives a parsed XmppControlResponse, as ControlMessageUtil.parseResponse
 * builds it.
 */
package unnamed;

import com.priveria.shc.xmpp.XmppControlResponse;

public abstract interface ResponseCallback {
  public abstract void onResponse(XmppControlResponse paramXmppControlResponse);
}
