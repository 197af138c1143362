/*
 * Pairs an integer code with its text in two public mutable fields.
 */
package unnamed;

public final class CodedText {
    public int code;
    public String text;

    public CodedText(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
