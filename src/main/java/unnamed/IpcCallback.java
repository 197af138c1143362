/*
 * Implemented by whoever starts a batch; onResult comes either from a response listener or, with
 * 2, from the timeout task.
 */
package unnamed;

/**
 * Told when a command batch of CommandDispatcher or TimedCommandDispatcher ends. The result is the
 * filter of the last response: 0 when a set batch is done, 1 when a get batch is done, 2 when
 * the batch timed out.
 */
public interface IpcCallback {

	public void onResult(int result);
}
