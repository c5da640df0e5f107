/*
 * Renders one text element whose string resource depends on active, in the body style of the
 * typography read from the composer.
 */
package unnamed;

import com.deatrg.dnsfilter.R;

/** The button's word: stop while active, start otherwise. */
public final class ToggleLabel implements SuspendFunction3 {
    public final boolean active;

    public ToggleLabel(boolean active) {
        this.active = active;
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        UiComposer uiComposer = (UiComposer) composer;
        // The string is loaded through the composer's resources on every invocation.
        String label = ResultUtils.loadString(active ? R.string.stop_protection : R.string.start_protection, uiComposer);
        // Typography comes from the TYPOGRAPHY local consumed from the composer, so the label
        // follows whatever value is provided there.
        TextLayouts.text(label, null, ColorValue.UNSPECIFIED, 0L, FontWeightSpec.STRONG, 0L, null, 0L, 0, false, 0, 0,
                ((TypographySet) uiComposer.consume(TypographyLocals.TYPOGRAPHY)).bodyStyle, uiComposer, 0, 0, 0);
        return UnitValue.INSTANCE;
    }
}
