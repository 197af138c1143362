/*
 * Holds a min and a max value in two public mutable fields.
 */
package unnamed;

public final class IntRange {
    public int min;
    public int max;

    public IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
