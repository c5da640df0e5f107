package androidx.compose.foundation;

import unnamed.BrushValue;
import unnamed.ShapeSpec;
import unnamed.UiModifier;

/** Stand-in for Compose foundation's background modifiers (R8 name). */
public final class a {
    private a() {
    }

    public static UiModifier a(UiModifier modifier, BrushValue brush) {
        return UiModifier.background(modifier, null, brush, unnamed.ContextFactory.DEFAULT_SHAPE);
    }

    public static UiModifier b(UiModifier modifier, long color, ShapeSpec shape) {
        return UiModifier.background(modifier, color, null, shape);
    }
}
