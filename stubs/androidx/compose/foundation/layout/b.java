package androidx.compose.foundation.layout;

import unnamed.FillElement;
import unnamed.UiModifier;

/** Stand-in for Compose foundation's size modifiers (R8 name): fill width, fill size, size, height. */
public final class b {
    public static final FillElement a = new FillElement(false);
    public static final FillElement b = new FillElement(true);

    private b() {
    }

    public static UiModifier e(UiModifier modifier, float size) {
        return UiModifier.sized(modifier, size, size);
    }

    public static UiModifier b(UiModifier modifier, float height) {
        return UiModifier.sized(modifier, -1, height);
    }
}
