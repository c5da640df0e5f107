package unnamed;

import android.view.Gravity;

/** Stand-in for Compose's alignments, and the key of a dispatcher in a context. */
public final class StructuralEquality {
    public static final BoxAlign TOP_START = new BoxAlign(Gravity.TOP | Gravity.START);
    public static final BoxAlign CENTER = new BoxAlign(Gravity.CENTER);
    public static final HorizontalAlign CENTER_HORIZONTALLY = new HorizontalAlign(Gravity.CENTER_HORIZONTAL);
    public static final ContextKey DISPATCHER_KEY = new ContextKey() {
    };

    private StructuralEquality() {
    }
}
