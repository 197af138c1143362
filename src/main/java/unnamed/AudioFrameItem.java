/*
 * Carries one audio frame's PCM samples, an encoded payload and its timestamp; clone copies the
 * fields shallowly, so both copies share the same arrays.
 */
package unnamed;

public final class AudioFrameItem implements Cloneable {

	public short[] samples = null;
	private byte[] payload = null;
	public long timestamp = 0;

	public AudioFrameItem(short[] samples,byte[] payload, long timestamp) {

		this.samples = samples;
		this.payload = payload;
		this.timestamp = timestamp;
	}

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
