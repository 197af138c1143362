/*
 * Carries user, token, port and timeout, starting empty and zero.
 */
package unnamed;

public final class ConnectionInfo {
    public String user = "";
    public String token = "";
    public int port = 0;
    int timeout = 0;
}
