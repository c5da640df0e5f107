/*
 * Switches the light status bar and light navigation bar appearance on a Window. Each setter
 * changes the legacy system UI visibility flag on the decor view and also updates the
 * WindowInsetsController captured at construction.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class WindowAppearance extends InsetsControllerImpl {

    public final WindowInsetsController insetsController;
    public final Window window;

    public WindowAppearance(Window window) {
        super();
        // The controller is read once, so later calls always act on this same controller.
        WindowInsetsController insetsController = window.getInsetsController();
        this.insetsController = insetsController;
        this.window = window;
    }

    @Override // unnamed.InsetsControllerImpl
    public final void setLightNavigationBars(boolean z) {
        Window window = this.window;
        if (z) {
            if (window != null) {
                View decorView = window.getDecorView();
                // OR sets only the light navigation bar bit and keeps every other visibility flag.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            // The controller is updated even when there is no window for the legacy flag.
            InsetsControllerCalls.addLightNavigationBars(this.insetsController);
            return;
        }
        if (window != null) {
            View decorView2 = window.getDecorView();
            // AND with the complement clears only this bit.
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        InsetsControllerCalls.removeLightNavigationBars(this.insetsController);
    }

    @Override // unnamed.InsetsControllerImpl
    public final void setLightStatusBars(boolean z) {
        Window window = this.window;
        if (z) {
            if (window != null) {
                View decorView = window.getDecorView();
                // Same pattern as the navigation bar: set one bit and keep the rest.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            InsetsControllerCalls.addLightStatusBars(this.insetsController);
            return;
        }
        if (window != null) {
            View decorView2 = window.getDecorView();
            // Clears only the light status bar bit.
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        InsetsControllerCalls.removeLightStatusBars(this.insetsController);
    }
}
