/*
 * Takes scope, composer and changed flags as untyped Objects; implementations cast them.
 */
package unnamed;

/** The content function of a card: (scope, composer, changed flags). */
public interface SuspendFunction3 {
    Object invoke(Object scope, Object composer, Object changed);
}
