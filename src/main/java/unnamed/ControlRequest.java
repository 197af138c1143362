package unnamed;

public final class ControlRequest {
	
    public String name = null;
    String value = null;
    RequestParams params = null;

    public ControlRequest(String str, String str2) {
        name = str;
        value = str2;
        params = new RequestParams();
    }

    /**
     * Empty keys and null values are ignored; a null key throws.
     */
    public final void addParam(String str, String str2) {
        if (str.length() > 0 && str2 != null) {
            params.addParam(str, str2);
        }
    }
}
