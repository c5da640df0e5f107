package unnamed;

/** Stand-in for Compose's FontWeight. */
public final class FontWeightSpec {
    public static final FontWeightSpec STRONG = new FontWeightSpec(700);

    public final int weight;

    public FontWeightSpec(int weight) {
        this.weight = weight;
    }
}
