package unnamed;

/** Stand-in for Compose's Box. */
public final class BoxLayouts {
    private BoxLayouts() {
    }

    public static LayoutPolicy measurePolicy(BoxAlign alignment, boolean propagateMinConstraints) {
        return new LayoutPolicy(alignment.gravity);
    }

    /** An empty box. */
    public static void box(UiModifier modifier, UiComposer composer, int changed) {
        UiNode node = new UiNode();
        node.modifier = modifier;
        composer.addView(node.build(composer.context));
    }
}
