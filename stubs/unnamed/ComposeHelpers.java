package unnamed;

/** Stand-in for Compose's modifier materialising, node updater and composableLambda, and the card's icon. */
public final class ComposeHelpers {
    private ComposeHelpers() {
    }

    public static UiModifier materialize(UiComposer composer, UiModifier modifier) {
        // Returned unchanged; Compose expands composed modifiers here.
        return modifier;
    }

    public static SuspendFunction3 composableLambda(int key, SuspendFunction3 lambda, UiComposer composer) {
        return lambda;
    }

    /** Views are built anew each composition, so the value is always applied. */
    public static void update(UiComposer composer, NodeSetter setter, Object value) {
        setter.apply(composer.currentNode(), value);
    }

    /** The protection icon: a plain rounded square. */
    public static ShapeSpec toggleIcon() {
        return Shapes.rounded(6.0f);
    }
}
