/*
 * Keeps the pairs in a LinkedHashMap, so iteration follows insertion order and a repeated name
 * overwrites its value. put, add and addParam are the same operation under three names, and
 * getValue and getParam are the same lookup. There are two renderings: toEncodedString for HTTP
 * bodies and queries, and toString for raw text.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered name/value pairs: the parameters of an HTTP request, of a "ctrl" request and of a parsed
 * "ctrl" reply. A name put again keeps its place and takes the new value.
 */
public class RequestParams {
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public void put(String name, String value) {
		params.put(name, value);
	}

	public void add(String name, String value) {
		put(name, value);
	}

	public void addParam(String name, String value) {
		put(name, value);
	}

	/**
	 * Null when the name is not held.
	 */
	public String getValue(String name) {
		return params.get(name);
	}

	public String getParam(String name) {
		return getValue(name);
	}

	/**
	 * The same pairs with names and values URL-encoded (UTF-8), as an HTTP form body or query.
	 */
	public String toEncodedString() {
		StringBuilder builder = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				// A null value becomes empty. For example, name "a b" with value "x&y" gives
				// "a+b=x%26y".
				builder.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(java.net.URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is a required charset, so this catch is not expected to run; if it did, the
			// pairs built so far would be returned.
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * "name=value" pairs joined by "&", in the order they were put, values as given (not
	 * URL-encoded).
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// A null value is written as the text "null" here, unlike toEncodedString.
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.toString();
	}
}
