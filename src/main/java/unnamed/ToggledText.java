/*
 * Pairs a text with an enabled flag that starts false.
 */
package unnamed;

public final class ToggledText {

    public String text;
    public boolean enabled = false;
}
