/*
 * Parses a success body into a JSONObject and calls the JSON overload, so subclasses override that
 * overload instead of the String one.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpResponseHandler for a JSON object answer. A body that is not a JSON object is reported to
 * onFailure.
 */
public class JsonResponseHandler extends HttpResponseHandler {

	@Override
	public void onSuccess(String response) {
		try {
			onSuccess(new JSONObject(response));
		} catch (JSONException e) {
			onFailure(e, response);
		}
	}

	public void onSuccess(JSONObject response) {
	}
}
