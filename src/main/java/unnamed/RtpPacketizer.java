/*
 * Turns audio payloads into packet bytes through AudioPacket, keeping a sequence number and a
 * timestamp clock between calls. Each packetize call advances both first, so the first packet
 * carries sequence 1 and a clock equal to its payload length.
 */
package unnamed;

public final class RtpPacketizer
{
    private final int payloadType;
    private long baseTimestamp;
    private long clock;
    private int sequence;
    private final int bitsPerSample;
    
    public RtpPacketizer(final long baseTimestamp) {
        this.payloadType = 0;
        this.baseTimestamp = 0L;
        this.clock = 0L;
        this.sequence = 0;
        this.bitsPerSample = 8;
        this.baseTimestamp = baseTimestamp;
    }
    
    public final byte[] packetize(final byte[] array) {
        this.advanceClock(array.length);
        return new AudioPacket(this.clock, this.baseTimestamp, this.sequence, array).toBytes();
    }
    
    private void advanceClock(final int length) {
        // The sequence wraps to 0 after 65535.
        this.sequence = (this.sequence + 1 & 0xFFFF);
        final long step = length * 8 / 8L;
        final long clock = this.clock;
        // wraps around when the unsigned clock would overflow
        if (Long.compareUnsigned(-1L - step, clock) < 0) {
            this.clock = step - (-1L - clock);
            return;
        }
        this.clock = clock + step;
    }
}
