package unnamed;

/** Stand-in for Compose's Alignment, as a view gravity. */
public final class BoxAlign {
    public final int gravity;

    public BoxAlign(int gravity) {
        this.gravity = gravity;
    }
}
