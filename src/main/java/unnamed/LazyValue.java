/*
 * getValue is synchronized, so the supplier runs at most once. Clearing it marks the value as
 * computed, which keeps even a null result cached, and releases the supplier.
 */
package unnamed;

import java.util.function.Supplier;

/** A value computed on first read and kept. */
public final class LazyValue {
    private Supplier<Object> initializer;
    private Object value;

    public LazyValue(Supplier<Object> initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.get();
            initializer = null;
        }
        return value;
    }
}
