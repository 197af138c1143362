/*
 * Has a single callback, whose only argument is the duration value.
 */
package unnamed;

/**
 * Told by MediaStreamController when a phone recording has been finished, with its duration.
 */
public interface RecordingListener {

	public void onRecordingFinished(double duration);
}
