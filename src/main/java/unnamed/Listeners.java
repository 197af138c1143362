/*
 * Three empty marker interfaces with no methods, nested in one holder class.
 */
package unnamed;

public final class Listeners {
  public static abstract interface ConnectListener {
  }

  public static abstract interface DisconnectListener {
  }

  public static abstract interface DataListener {
  }

}
