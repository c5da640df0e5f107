/*
 * True for empty text or text of only whitespace characters.
 */
package unnamed;

public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isBlank(String text) {
        return text.isBlank();
    }
}
