/*
 * A plain carrier of one frame's pixels, size and timestamp. At two bytes per RGB565 pixel, a
 * 640x480 frame needs 614,400 bytes.
 */
package unnamed;

/**
 * One decoded video frame (RGB565 pixels, width x height) waiting in StreamBuffer's video queue
 * for the renderer, with the RTP timestamp of its source frame.
 */
public final class DecodedFrame {

	public byte[] data = null;
	public long timestamp = 0;
	public int width = 0;
	public int height = 0;

	public DecodedFrame(byte[] data, long timestamp, int width, int height) {
		this.data = data;
		this.timestamp = timestamp;
		this.width = width;
		this.height = height;
	}
}
