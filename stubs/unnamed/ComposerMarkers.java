package unnamed;

/** Stand-in for Compose's Composer.Empty. */
public final class ComposerMarkers {
    public static final EmptySlot EMPTY = new EmptySlot();

    private ComposerMarkers() {
    }
}
