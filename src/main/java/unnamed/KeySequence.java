/*
 * iterator() returns the same wrapped iterator every time, so the keys can be walked only once.
 */
package unnamed;

import java.util.Iterator;

public final class KeySequence implements Iterable<Integer> {
    private final Iterator<Integer> keys;

    public KeySequence(Iterator<Integer> keys) {
        this.keys = keys;
    }

    @Override
    public Iterator<Integer> iterator() {
        return keys;
    }
}
