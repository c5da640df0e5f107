package unnamed;

/** Stand-in for Material's ButtonDefaults. */
public final class ButtonStyles {
    public static final PaddingSpec PADDING = new PaddingSpec();

    private ButtonStyles() {
    }

    /** Filled in the inactive accent with white text; disabled, a faint grey with grey text. */
    public static ButtonColorSet colorsFor(SchemeColors scheme) {
        return new ButtonColorSet(scheme.inactiveAccent, ColorValue.of(0xFFFFFFFF), ColorValue.of(0x1F000000), ColorValue.of(0x61000000));
    }

    public static ButtonElevation elevation(int changed) {
        return new ButtonElevation();
    }
}
