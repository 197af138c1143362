/*
 * Mutable holder for a single text string, with no behaviour of its own.
 */
package unnamed;

public final class TextValue {
    public String text;
}
