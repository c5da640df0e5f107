package unnamed;

/** A vertical gradient between two colours. */
public final class BrushValue {
    public final long startColor;
    public final long endColor;

    public BrushValue(long startColor, long endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
