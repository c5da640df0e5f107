package unnamed;

import android.graphics.drawable.GradientDrawable;

/** Stand-in for Compose's Shape: a circle, or a rectangle with rounded corners. */
public class ShapeSpec {
    public final boolean circle;
    public final float cornerDp;

    public ShapeSpec(boolean circle, float cornerDp) {
        this.circle = circle;
        this.cornerDp = cornerDp;
    }

    void applyTo(GradientDrawable drawable, float density) {
        if (circle) {
            // A view that is not square gets an ellipse here, while Compose's CircleShape gives a
            // pill.
            drawable.setShape(GradientDrawable.OVAL);
        } else {
            drawable.setCornerRadius(cornerDp * density);
        }
    }
}
