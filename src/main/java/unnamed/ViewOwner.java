/*
 * Single-method callback, implementable as a lambda, that asks its owner to invalidate layout.
 */
package unnamed;

public interface ViewOwner {
    void invalidateLayout();
}
