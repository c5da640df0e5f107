package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/** Stand-in for Material's Icon: the icon's shape, filled with the tint. */
public final class IconViews {
    private IconViews() {
    }

    public static void icon(Object icon, String contentDescription, UiModifier modifier, long tint, UiComposer composer, int changed, int defaults) {
        GradientDrawable drawable = new GradientDrawable();
        ((ShapeSpec) icon).applyTo(drawable, composer.context.getResources().getDisplayMetrics().density);
        // Unspecified tint makes the fill transparent here; Material's Icon then draws untinted.
        drawable.setColor(ColorValue.toArgb(tint));
        ImageView view = new ImageView(composer.context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(drawable);
        view.setContentDescription(contentDescription);
        modifier.applyTo(view);
        composer.addView(view);
    }
}
