/*
 * Implementations receive the sender jid first and the message body second.
 */
package unnamed;

/**
 * Receives a camera's event chat message (the sender jid and the message body).
 */
public interface MessageCallback {

    void onEvent(String jid, String body);
}
