package unnamed;

/** Stand-in for Compose's RectangleShape. */
public final class ContextFactory {
    public static final ShapeSpec DEFAULT_SHAPE = new ShapeSpec(false, 0.0f);

    private ContextFactory() {
    }
}
