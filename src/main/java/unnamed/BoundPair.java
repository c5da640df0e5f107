/*
 * Immutable pair that holds one BoundKey and one BoundValue as public final fields.
 */
package unnamed;

public final class BoundPair {

    public final BoundKey first;

    public final BoundValue second;

    public BoundPair(BoundKey boundKey, BoundValue boundValue) {
        this.first = boundKey;
        this.second = boundValue;
    }
}
