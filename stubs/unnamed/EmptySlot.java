package unnamed;

/** Stand-in for Compose's empty slot marker. */
public final class EmptySlot {
}
