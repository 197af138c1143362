/*
 * Carries one encoded frame's bytes with its timestamp and flags. All fields are public and
 * mutable, so any holder of the frame can change them.
 */
package unnamed;

/**
 * One H.264 access unit in Annex-B form, as the depacketizer builds it and the phone recorder and
 * decoder take it. isSps and isPps mark parameter-set frames, which the recorder keeps a copy of.
 */
public final class VideoFrame implements Cloneable {

	public byte[] data = null;
	public long timestamp = 0;
	public boolean isKeyFrame = false;
	public boolean isSps = false;
	public boolean isPps = false;

	public VideoFrame(byte[] data, boolean isKeyFrame, long timestamp, boolean isSps, boolean isPps) {
		this.data = data;
		this.isKeyFrame = isKeyFrame;
		this.timestamp = timestamp;
		this.isSps = isSps;
		this.isPps = isPps;
	}

	/**
	 * Object.clone copies the fields only, so the copy shares the same data array with this frame.
	 */
	@Override
	public final Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
