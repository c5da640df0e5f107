package androidx.compose.foundation.layout;

import unnamed.FillElement;
import unnamed.UiModifier;

/** Stand-in for Compose foundation's size modifiers: fill width, fill size, size, height. */
public final class Sizes {
    public static final FillElement FILL_MAX_WIDTH = new FillElement(false);
    public static final FillElement FILL_MAX_SIZE = new FillElement(true);

    private Sizes() {
    }

    public static UiModifier size(UiModifier modifier, float size) {
        return UiModifier.sized(modifier, size, size);
    }

    public static UiModifier height(UiModifier modifier, float height) {
        return UiModifier.sized(modifier, -1, height);
    }
}
