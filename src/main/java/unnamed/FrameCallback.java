/*
 * Hook the decode thread calls after each successful video frame decode.
 */
package unnamed;

public interface FrameCallback {
	void onDecoded();
}
