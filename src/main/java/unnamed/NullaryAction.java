/*
 * A no-argument callback whose invoke returns an untyped Object.
 */
package unnamed;

public interface NullaryAction {
    Object invoke();
}
