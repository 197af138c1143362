/*
 * Callback for an integer result code; TimedWorker passes its resultCode here when it finishes.
 */
package unnamed;

public interface ResultCallback<T> {

	public void onFinished(int resultCode);
}
