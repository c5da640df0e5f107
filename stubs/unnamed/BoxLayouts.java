package unnamed;

import android.widget.Space;

/** Stand-in for Compose's Box and Spacer. */
public final class BoxLayouts {
    private BoxLayouts() {
    }

    public static LayoutPolicy measurePolicy(BoxAlign alignment, boolean propagateMinConstraints) {
        // propagateMinConstraints is ignored; Compose's Box passes min constraints to its content
        // when set.
        return new LayoutPolicy(alignment.gravity);
    }

    /** An empty box. */
    public static void box(UiModifier modifier, UiComposer composer, int changed) {
        UiNode node = new UiNode();
        node.modifier = modifier;
        composer.addView(node.build(composer.context));
    }

    public static void spacer(UiComposer composer, UiModifier modifier) {
        Space space = new Space(composer.context);
        modifier.applyTo(space);
        composer.addView(space);
    }
}
