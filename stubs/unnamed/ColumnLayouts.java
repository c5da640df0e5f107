package unnamed;

/** Stand-in for Compose's Column. */
public final class ColumnLayouts {
    private ColumnLayouts() {
    }

    public static ColumnPolicy measurePolicy(int verticalArrangement, HorizontalAlign alignment, UiComposer composer, int changed) {
        return new ColumnPolicy(verticalArrangement | alignment.gravity);
    }
}
