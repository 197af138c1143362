/*
 * Holds a byte offset and a length, created through of, that the record classes pass to
 * BaseRecord's accessors.
 */
package unnamed;

public final class FieldDescriptor
{
    int offset;
    int length;

    public static final FieldDescriptor of(final int n, final int n2) {
        return new FieldDescriptor(n, n2);
    }

    private FieldDescriptor(final int offset, final int length) {
        super();
        this.offset = offset;
        this.length = length;
    }
}
