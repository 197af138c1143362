/*
 * Two one-method callback interfaces: one signals completion with no value, the other hands back a
 * single String.
 */
package unnamed;

public final class Callbacks {
  public static abstract interface CompletionCallback {
    public abstract void onComplete();
  }

  public static abstract interface ResultCallback {
    public abstract void onResult(String value);
  }

}
