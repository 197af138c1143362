/*
 * Holds one callback that anyone can set, null until assigned; the holder passes one string to
 * onValue.
 */
package unnamed;

/**
 * A separate type with the same shape as ValueCallbackHolder.
 */
public final class RelayCallbackHolder {
  public ValueCallback callback = null;

  public static abstract interface ValueCallback {
    public abstract void onValue(String value);
  }

}
