/*
 * Splits the four HttpRequest messages into two hooks: only success and failure reach a subclass,
 * and the start and finish messages are dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the progress of an HttpRequest on the main thread, as messages: what 2 when the request
 * starts, then 0 (success, obj = the response body) or 1 (failure, obj = the Throwable), then 3 when it
 * has finished. By default a success is handed to onSuccess and a failure to onFailure.
 */
public class HttpResponseHandler extends Handler {

	public HttpResponseHandler() {
		// Bound to the main looper, so both hooks run on the UI thread whichever thread created
		// the handler.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			onSuccess((String) msg.obj);
		} else if (msg.what == 1) {
			Throwable error = (Throwable) msg.obj;
			// The Throwable's own message becomes content, so content may be null.
			onFailure(error, error.getMessage());
		}
	}

	public void onSuccess(String response) {
	}

	public void onFailure(Throwable error, String content) {
	}
}
