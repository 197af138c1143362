/*
 * Commands a screen issues to a live call: start, hang up, restart, clear streams, back
 * navigation, profile change and outgoing audio data.
 */
package unnamed;

/**
 * Call control of a session (MediaLiveSession); VoiceRecorder hands it the talk-back audio.
 */
public interface CallActions {

    void startCall();

    void hangUp();

    void restart();

    void clearStreams();

    void onBackPressed();

    void onAudioSendStopped();

    void setProfileInfo(StreamConfig profileInfo);

    void onData(byte[] data);
}
