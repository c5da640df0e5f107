package unnamed;

import android.view.View;

/** Stand-in for Compose's Placeable: a measured view and its size in pixels. */
public final class LayoutPlaceable {
    public final View view;
    public final int width;
    public final int height;

    public LayoutPlaceable(View view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }
}
