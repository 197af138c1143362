/*
 * Declares connection settings accessors plus connect, disconnect and reconnect lifecycle
 * operations.
 */
package unnamed;

public interface ConnectionConfig {
  String getServerAddress();
  String getServerPort();
  String getUserName();
  String getPassword();
  String getStreamPath();
  void connect();
  void disconnect();
  void reconnect();

}
