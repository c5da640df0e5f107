/*
 * Subclasses implement onProgress, which takes the current insets and running animations and
 * returns insets; dispatchMode is fixed at construction.
 */
package unnamed;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.List;

/** Our callback for insets animations, handed each step's insets. */
public abstract class InsetsAnimationCallback {
    public final int dispatchMode;

    protected InsetsAnimationCallback(int dispatchMode) {
        this.dispatchMode = dispatchMode;
    }

    public abstract WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations);
}
