/*
 * Three callbacks with no arguments, implemented by whoever reacts to that dialog.
 */
package unnamed;

/**
 * Listener of BaseActivity's default dialog: onStop when OK is pressed, onReset when it is
 * cancelled, onStart when it has been dismissed.
 */
public interface LifecycleListener {

	public void onStart();
	public void onStop();
	public void onReset();
}
