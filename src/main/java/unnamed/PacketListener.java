package unnamed;

/**
 * <p>
 * RTP/RTCP/Video/Audio 패킷을 가져오는 인터페이스입니다.
 * </p>
 */
public interface PacketListener {
	/**
	 * Raw RTP packets arrive here; finished frames come through onFrame.
	 */
	void onRtpPacket(RtpPacket packet);

	void onControlPacket(AudioPacket packet);

	/** 비디오 프레임이 완성되었으면 호출됩니다. */
	void onFrame(byte[] frame, long timeStamp, boolean codecConfig);
}
