/*
 * Reads and writes three one-byte slot fields in a caller's byte array. The constructor keeps the
 * array itself rather than a copy, so every setter changes the caller's buffer.
 */
package unnamed;

public final class ChannelBlock extends BaseRecord {
    private static final FieldDescriptor firstSlotRange = FieldDescriptor.of(1803, 1);
    private static final FieldDescriptor secondSlotRange = FieldDescriptor.of(2639, 1);
    private static final FieldDescriptor thirdSlotRange = FieldDescriptor.of(3475, 1);

    public ChannelBlock(byte[] data) {
        this.data = data;
    }

    /**
     * True only for a stored 1, so a setter given 2 makes this read false.
     */
    public final boolean isFirstSlot() {
        return readInt(firstSlotRange) == 1;
    }

    public final void setFirstSlot(int slot) {
        writeInt(firstSlotRange, slot);
    }

    public final boolean isSecondSlot() {
        return readInt(secondSlotRange) == 1;
    }

    public final void setSecondSlot(int slot) {
        writeInt(secondSlotRange, slot);
    }

    public final boolean isThirdSlot() {
        return readInt(thirdSlotRange) == 1;
    }

    public final void setThirdSlot(int slot) {
        writeInt(thirdSlotRange, slot);
    }
}
