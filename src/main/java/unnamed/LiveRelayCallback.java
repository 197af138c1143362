/*
 * UI hooks the relay code calls for session setup, menu toggles, packet arrival, delay, and
 * password or disconnect dialogs.
 */
package unnamed;

import com.priveria.shc.main.live.MediaLive;

public interface LiveRelayCallback {
    void checkNetworkStatus(String type, String threadMessage, String errors);

    void setRelayUI(int expireTime);

    void setOptionMenuKeepEnable(MediaLive.BottomOptionMenuEnum menuType, boolean enable);

    void receiveXmppRelayPacket();

    void setRelayDelayed();

    void showChangePasswordDialog();

    void showDisconnectDialog();
}
