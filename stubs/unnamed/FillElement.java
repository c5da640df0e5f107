package unnamed;

import android.view.ViewGroup;

/** Stand-in for Compose's fill modifier: the whole width, and the height too when fillHeight. */
public final class FillElement extends UiModifier {
    private final boolean fillHeight;

    /**
     * Always fills fully; Compose's fill modifiers take a fraction.
     */
    public FillElement(boolean fillHeight) {
        super(null);
        this.fillHeight = fillHeight;
    }

    @Override
    protected void contribute(Style style) {
        style.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (fillHeight) {
            style.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
