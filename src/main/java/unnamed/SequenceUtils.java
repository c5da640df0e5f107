/*
 * Wraps an Integer iterator as a single-pass Iterable.
 */
package unnamed;

import java.util.Iterator;

public final class SequenceUtils {
    private SequenceUtils() {
    }

    public static KeySequence asIterable(Iterator<Integer> keys) {
        return new KeySequence(keys);
    }
}
