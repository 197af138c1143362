package unnamed;

/**
 * Screen side of a live or playback session (MediaLive, PlayBackLive): relay switching, dialogs and audio.
 */
public interface ConnectionListener {

    void receiveIceRelayPacket();

    void showDisconnectDialog();

    void showDisconnectDialog(int messageId);

    void startXmppRelay();

    void stopTurnRelay();

    void startTurnRelay();

    void sendCmdUser();

    void startAudio();

    boolean isForceStop();

    void onSessionDeinit();

    void showROIConnectFailDialog();

    void audioSendStopped();
}
