/*
 * Callbacks from stream code back to the screen showing the stream. They cover disconnect and
 * failure dialogs, relay start and stop, audio state, network and privacy checks, XMPP requests
 * and enabling the bottom menu.
 */
package unnamed;

import com.priveria.shc.main.live.MediaLive;

/**
 * Screen hooks (MediaLive, PlayBackLive) that a session (MediaLiveSession, LiveStreamSession) and
 * RecordPlayThread call while a stream runs.
 */
public interface ConnectionListener {

	public void showDisconnectDialog();

	/**
	 * The same dialog, with its message chosen by a string resource id.
	 */
	public void showDisconnectDialog(int resId);

	public void startTurnRelay();

	public void stopTurnRelay();

	public void startXmppRelay();

	public void startAudio();

	public void audioSendStopped();

	public void receiveIceRelayPacket();

	public void onSessionDeinit();

	public void checkNetworkStatus(String streamType, String ipAddress, String port);

	public void checkPrivacyMode();

	public void sendCmdUser();

	/**
	 * The only query in this interface; every other method is a notification that returns nothing.
	 */
	public boolean isForceStop();

	public void showROIConnectFailDialog();

	public void requestXmppMessage(String title, String message);

	public void setOptionMenuKeepEnable(MediaLive.BottomOptionMenuEnum menu, boolean enable);

	public void clearOptionMenuKeepEnable(MediaLive.BottomOptionMenuEnum menu);
}
