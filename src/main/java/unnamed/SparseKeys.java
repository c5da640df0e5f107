/*
 * Walks keyAt from index 0 while below size(), rereading size each time; SparseArray keeps keys
 * ascending, so the smallest comes first.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Iterator;

/** The keys of a sparse array, in order. */
public final class SparseKeys implements Iterator<Integer> {
    private final SparseArray<?> array;
    private int index;

    public SparseKeys(SparseArray<?> array) {
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.size();
    }

    @Override
    public Integer next() {
        return array.keyAt(index++);
    }
}
