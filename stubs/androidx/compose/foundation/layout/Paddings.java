package androidx.compose.foundation.layout;

import unnamed.UiModifier;

/** Stand-in for Compose foundation's padding modifier. */
public final class Paddings {
    private Paddings() {
    }

    public static UiModifier padding(UiModifier modifier, float all) {
        return UiModifier.padding(modifier, all);
    }
}
