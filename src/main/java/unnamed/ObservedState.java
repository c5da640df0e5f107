/*
 * getValue returns the current value, typed only as Object.
 */
package unnamed;

/** A value read when the card is composed. */
public interface ObservedState {
    Object getValue();
}
