/*
 * An immutable pair of a base ContextKey and an ElementCast, both set once at construction.
 */
package unnamed;

/** A key over a base key; cast tells whether an element found under the base belongs to it. */
public final class SubKey implements ContextKey {
    public final ContextKey baseKey;
    public final ElementCast cast;

    public SubKey(ContextKey baseKey, ElementCast cast) {
        this.baseKey = baseKey;
        this.cast = cast;
    }
}
