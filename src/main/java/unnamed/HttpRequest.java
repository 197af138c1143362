/*
 * Runs HTTP calls through one DefaultHttpClient on new threads, so the caller never blocks. Each
 * public send or request method builds a POST or GET and passes it to the six-argument send. That
 * method starts a thread, executes the request and posts messages to the handler in a fixed order:
 * start, then success or failure, then finish. The client, and any timeout set on it, is shared by
 * every call made through the same instance.
 */
package unnamed;

import android.content.Context;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Asynchronous HTTP request: each call runs on its own thread and reports to an HttpResponseHandler
 * (what 2 start, 0 success with the body, 1 failure, 3 finish).
 */
public class HttpRequest {

	/**
	 * One client per instance, so a limit set through setTimeout applies to every later call made
	 * through this instance.
	 */
	public DefaultHttpClient httpClient = new DefaultHttpClient();
	public int requestType;
	public int requestId;

	public HttpRequest() {
	}

	public HttpRequest(int requestType) {
		this.requestType = requestType;
	}

	/** Connection and read timeout, in milliseconds. */
	public void setTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}

	/** POSTs the parameters as a form. */
	public void send(String url, RequestParams params, HttpResponseHandler handler) {
		// A null params posts an empty body. If formEntity fails it returns null, and buildRequest
		// then leaves the POST with no entity while the form content type is still set.
		send(requestType, requestId, buildRequest(new HttpPost(url), formEntity(params)), "application/x-www-form-urlencoded", handler, null);
	}

	/** GETs the url. */
	public void send(Context context, String url, HttpResponseHandler handler) {
		// No parameters and no content type are added; the url is used exactly as given.
		send(requestType, requestId, new HttpGet(url), null, handler, context);
	}

	/** GETs the url with the parameters as its query. */
	public void request(String url, RequestParams params, HttpResponseHandler handler) {
		String query = params == null ? "" : params.toEncodedString();
		// The query is joined with "&" when the url already holds a "?", and with "?" otherwise.
		// For example, url "p?a=1" with b=2 becomes "p?a=1&b=2", and url "p" becomes "p?b=2". An
		// empty query leaves the url unchanged.
		send(requestType, requestId, new HttpGet(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query), null, handler, null);
	}

	public static HttpUriRequest buildRequest(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
		if (entity != null) {
			request.setEntity(entity);
		}
		return request;
	}

	/** Sends the request (with the given content type, when not null) and reports to handler. */
	public void send(int requestType, int requestId, final HttpUriRequest request, String contentType, final HttpResponseHandler handler, Context context) {
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Start is posted before execute, so the handler sees what 2 even when the request
				// throws at once.
				report(handler, 2, null);
				try {
					HttpResponse response = httpClient.execute(request);
					int status = response.getStatusLine().getStatusCode();
					// The body is read in full as UTF-8 before the status is checked, so an error
					// answer's body is consumed but not passed on. An answer with no entity counts
					// as an empty body.
					String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					// Any status of 300 or more is reported as a failure carrying the status code
					// and reason phrase; 200 to 299 is a success with the body.
					if (status >= 300) {
						report(handler, 1, new HttpResponseException(status, response.getStatusLine().getReasonPhrase()));
					} else {
						report(handler, 0, body);
					}
				} catch (Exception e) {
					// Connection, timeout and read errors all end here as what 1, carrying the
					// exception itself.
					report(handler, 1, e);
				}
				// Finish is posted on every path, after the success or failure message.
				report(handler, 3, null);
			}
		}).start();
	}

	/**
	 * Wraps the URL-encoded form in a UTF-8 string entity. If building it throws, null is
	 * returned, which buildRequest treats as no body.
	 */
	private static HttpEntity formEntity(RequestParams params) {
		try {
			return new StringEntity(params == null ? "" : params.toEncodedString(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static void report(HttpResponseHandler handler, int what, Object obj) {
		if (handler != null) {
			// Message.obtain ties the message to this handler, so it is delivered on the handler's
			// looper. A null handler makes every report a no-op.
			handler.sendMessage(Message.obtain(handler, what, obj));
		}
	}
}
