package unnamed;

/** Stand-in for Material's LocalTypography. */
public final class TypographyLocals {
    public static final LocalKey TYPOGRAPHY = new LocalKey(new TypographySet(new TextStyleSpec(22.0f), new TextStyleSpec(14.0f)));

    private TypographyLocals() {
    }
}
