/*
 * Feeds each applied WindowInsets to the callback as one progress step, then lets the view apply
 * them as usual.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import java.util.Collections;

/** Below API 30: hands our callback each new set of insets as they are applied to the view. */
public final class InsetsApplyListener implements View.OnApplyWindowInsetsListener {
    public final InsetsAnimationCallback callback;

    public InsetsApplyListener(View view, InsetsAnimationCallback callback) {
        this.callback = callback;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // No animation objects exist on this path, so the running list is always empty.
        callback.onProgress(insets, Collections.emptyList());
        // A set listener replaces the view's own insets handling, so calling it here keeps the
        // default behaviour and returns its result.
        return v.onApplyWindowInsets(insets);
    }
}
