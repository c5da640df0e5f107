package unnamed;

/** Stand-in for Material's LocalColorScheme: a dark green accent for active, a dark blue one for inactive. */
public final class SchemeLocals {
    public static final LocalKey COLORS = new LocalKey(new SchemeColors(ColorValue.of(0xFF1B5E20), ColorValue.of(0xFF0D47A1)));

    private SchemeLocals() {
    }
}
