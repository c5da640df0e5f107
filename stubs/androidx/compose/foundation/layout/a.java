package androidx.compose.foundation.layout;

import unnamed.UiModifier;

/** Stand-in for Compose foundation's padding modifier (R8 name). */
public final class a {
    private a() {
    }

    public static UiModifier g(UiModifier modifier, float all) {
        return UiModifier.padding(modifier, all);
    }
}
