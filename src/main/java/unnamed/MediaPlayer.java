/*
 * Implementations also receive the microphone chunks that RecordPlayThread encodes, through
 * onData, besides answering the screens' name, data listener and state calls.
 */
package unnamed;

/**
 * A live or playback stream as the screens drive it (MediaLiveSession over the call engine,
 * LiveStreamSession over direct RTSP): call control from CallActions, plus the voice clip hooks
 * (onStateChanged plays clip N, onReset stops it) and the XMPP data callback.
 */
public interface MediaPlayer extends CallActions {

	public String getName();

	public ValueCallbackHolder.ValueCallback getDataListener();

	public void onReset();

	public void onStateChanged(int state);
}
