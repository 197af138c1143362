/*
 * A start index and item count, with an inclusive end.
 */
package unnamed;

public final class Range {
  public int start;
  public int length;

  public Range() {
    this(0, 0);
  }
  public Range(int start, int length) {
    this.start = start;
    this.length = length;
  }

  public final int getEnd() {
    // Inclusive last index: start 3 and length 4 give 6, and length 0 gives start - 1, an empty
    // span.
    return start + length - 1;
  }
}
