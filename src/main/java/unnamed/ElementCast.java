/*
 * invoke returns an element that is a Dispatcher unchanged and maps anything else, null included,
 * to null.
 */
package unnamed;

/** Variant 0 casts an element to Dispatcher, giving null for any other element. */
public final class ElementCast {
    public final int variant;

    public ElementCast(int variant) {
        this.variant = variant;
    }

    public Object invoke(Object element) {
        return element instanceof Dispatcher ? element : null;
    }
}
