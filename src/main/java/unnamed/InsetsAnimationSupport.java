package unnamed;

import android.view.animation.PathInterpolator;

public final class InsetsAnimationSupport {
    /** The curve of insets animations driven below API 30. */
    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.1f, 0.1f, 0f, 1f);

    private InsetsAnimationSupport() {
    }
}
