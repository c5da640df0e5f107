/*
 * An immutable pair of an int kind and a ViewOwner, both set once in the constructor.
 */
package unnamed;

/** What an effect leaves to dispose of: its kind and the owner it is bound to. */
public final class DisposalResult {
    public final int kind;
    public final ViewOwner owner;

    public DisposalResult(int kind, ViewOwner owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
