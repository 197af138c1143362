/*
 * A named control command with an optional value and its key-value params, which
 * ControlMessageUtil.buildRequestString turns into request text.
 */
package unnamed;

public final class ControlRequest {
	
    public String name = null;
    String value = null;
    RequestParams params = null;

    public ControlRequest(String name, String value) {
        this.name = name;
        this.value = value;
        params = new RequestParams();
    }

    public final void addParam(String key, String value) {
        // Empty keys and null values are dropped without notice.
        if (key.length() > 0 && value != null) {
            params.addParam(key, value);
        }
    }
}
