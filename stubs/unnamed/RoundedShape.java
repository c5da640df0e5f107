package unnamed;

/** Stand-in for Compose's RoundedCornerShape. */
public final class RoundedShape extends ShapeSpec {
    public RoundedShape(float cornerDp) {
        super(false, cornerDp);
    }
}
