/*
 * Implemented by the user of that record thread; neither hook takes arguments.
 */
package unnamed;

/**
 * Hooks of MediaLive's manual record thread: onTimerCallback every 15 s after a successful record
 * request, onStop when the thread ends.
 */
public interface RecordTimerCallback {

	public void onStop();

	public void onTimerCallback();
}
