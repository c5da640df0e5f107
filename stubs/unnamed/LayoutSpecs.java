package unnamed;

import android.view.Gravity;

/** Stand-in for Compose's Arrangement.Top and spring animation spec. */
public final class LayoutSpecs {
    public static final int TOP_ARRANGEMENT = Gravity.TOP;

    private LayoutSpecs() {
    }

    public static Object springSpec(int defaultsMask, Object visibilityThreshold) {
        // A marker string, ignoring both arguments; Compose's spring() builds a SpringSpec.
        return "spring";
    }
}
