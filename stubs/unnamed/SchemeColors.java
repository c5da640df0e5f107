package unnamed;

/** Stand-in for Material's ColorScheme: the accents the card reads. */
public final class SchemeColors {
    public final long activeAccent;
    public final long inactiveAccent;

    public SchemeColors(long activeAccent, long inactiveAccent) {
        this.activeAccent = activeAccent;
        this.inactiveAccent = inactiveAccent;
    }
}
