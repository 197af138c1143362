/*
 * Wraps a caller's byte array with three private four-byte counter descriptors and no accessors.
 */
package unnamed;

public final class CounterBlock extends BaseRecord {
    private static final FieldDescriptor firstCountRange = FieldDescriptor.of(0, 4);
    private static final FieldDescriptor secondCountRange = FieldDescriptor.of(0, 4);
    private static final FieldDescriptor thirdCountRange = FieldDescriptor.of(0, 4);

    public CounterBlock(byte[] data) {
        this.data = data;
    }
}
