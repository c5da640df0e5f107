package unnamed;

import android.widget.Space;

/**
 * Stand-in for androidx.core's WindowInsetsControllerCompat.Impl (light system bars), carrying
 * Compose's scale modifier and Spacer under the same name.
 */
public abstract class InsetsControllerImpl {
    public abstract void setLightStatusBars(boolean light);

    public abstract void setLightNavigationBars(boolean light);

    public static UiModifier scale(UiModifier modifier, float scale) {
        return UiModifier.scale(modifier, scale);
    }

    public static void spacer(UiComposer composer, UiModifier modifier) {
        Space space = new Space(composer.context);
        modifier.applyTo(space);
        composer.addView(space);
    }
}
