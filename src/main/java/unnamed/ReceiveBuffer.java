/*
 * data is held by reference, not copied; a receive that fills fewer bytes lowers length to that
 * count.
 */
package unnamed;

/**
 * A datagram buffer view: data is the backing array, length the number of valid bytes (the whole
 * array until a receive sets it).
 */
public class ReceiveBuffer {
    public byte[] data;
    public int length;

    public ReceiveBuffer(byte[] data) {
        this.data = data;
        this.length = data.length;
    }
}
