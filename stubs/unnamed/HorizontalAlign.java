package unnamed;

/** Stand-in for Compose's Alignment.Horizontal, as a view gravity. */
public final class HorizontalAlign {
    public final int gravity;

    public HorizontalAlign(int gravity) {
        this.gravity = gravity;
    }
}
