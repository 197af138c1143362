/*
 * Holds one optional ValueCallback, null by default, that receives a String value.
 */
package unnamed;

public final class ValueCallbackHolder {
  public ValueCallback callback = null;

  public static abstract interface ValueCallback {
    public abstract void onValue(String value);
  }

}
