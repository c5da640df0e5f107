package unnamed;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.List;

/** The platform callback (API 30 and later) wrapping ours. */
public final class Api30InsetsCallback extends WindowInsetsAnimation.Callback {
    public final InsetsAnimationCallback callback;

    public Api30InsetsCallback(InsetsAnimationCallback callback) {
        super(callback.dispatchMode);
        this.callback = callback;
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        return callback.onProgress(insets, runningAnimations);
    }
}
