/*
 * A single callback that delivers each registration chat message as plain text.
 */
package unnamed;

/**
 * Receives the chat text a camera sends while it is being registered. Held by CallbackRegistry
 * under id 1006.
 */
public interface AddCameraListener {

	public void onAddCamera(String msg);
}
