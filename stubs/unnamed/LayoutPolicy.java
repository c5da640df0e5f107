package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stand-in for a Box's measure policy: a frame whose children take the box's alignment. */
public class LayoutPolicy {
    public final int gravity;

    public LayoutPolicy(int gravity) {
        this.gravity = gravity;
    }

    ViewGroup createGroup(Context context) {
        return new FrameLayout(context);
    }

    ViewGroup.LayoutParams childParams(ViewGroup.LayoutParams params) {
        return new FrameLayout.LayoutParams(params.width, params.height, gravity);
    }
}
