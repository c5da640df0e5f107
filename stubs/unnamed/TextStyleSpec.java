package unnamed;

/** Stand-in for Compose's TextStyle: its font size. */
public final class TextStyleSpec {
    public final float sizeSp;

    public TextStyleSpec(float sizeSp) {
        this.sizeSp = sizeSp;
    }
}
