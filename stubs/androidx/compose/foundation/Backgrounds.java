package androidx.compose.foundation;

import unnamed.BrushValue;
import unnamed.ShapeSpec;
import unnamed.Shapes;
import unnamed.UiModifier;

/** Stand-in for Compose foundation's background modifiers. */
public final class Backgrounds {
    private Backgrounds() {
    }

    public static UiModifier background(UiModifier modifier, BrushValue brush) {
        return UiModifier.background(modifier, null, brush, Shapes.RECTANGLE);
    }

    public static UiModifier background(UiModifier modifier, long color, ShapeSpec shape) {
        return UiModifier.background(modifier, color, null, shape);
    }
}
