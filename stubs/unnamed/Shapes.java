package unnamed;

/** Stand-in for Compose's RectangleShape, CircleShape and RoundedCornerShape(dp). */
public final class Shapes {
    public static final ShapeSpec RECTANGLE = new ShapeSpec(false, 0.0f);
    public static final ShapeSpec CIRCLE = new ShapeSpec(true, 0.0f);

    private Shapes() {
    }

    public static RoundedShape rounded(float cornerDp) {
        return new RoundedShape(cornerDp);
    }
}
