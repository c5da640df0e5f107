/*
 * Switches the light appearance of status or navigation bars through setSystemBarsAppearance,
 * which changes only the bits named in its mask.
 */
package unnamed;

import android.view.WindowInsetsController;

/** Light status and navigation bars through WindowInsetsController (API 30). */
public final class InsetsControllerCalls {
    private InsetsControllerCalls() {
    }

    public static void addLightStatusBars(WindowInsetsController controller) {
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        // The flag as both value and mask sets that one bit and leaves other appearance bits
        // alone.
        controller.setSystemBarsAppearance(light, light);
    }

    public static void removeLightStatusBars(WindowInsetsController controller) {
        // Value 0 under this mask clears only the light-status-bars bit, leaving the rest
        // unchanged.
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void addLightNavigationBars(WindowInsetsController controller) {
        int light = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        controller.setSystemBarsAppearance(light, light);
    }

    public static void removeLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
