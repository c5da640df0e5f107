/*
 * Stores a lambda's arity, fixed at construction, for subclasses to read.
 */
package unnamed;

/** Base of the hand-written lambdas, carrying their arity. */
public abstract class LambdaBase {
    public final int arity;

    protected LambdaBase(int arity) {
        this.arity = arity;
    }
}
