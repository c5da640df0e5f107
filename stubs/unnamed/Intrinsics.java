package unnamed;

/** Stand-in for Compose's clip modifier and kotlinx's hexAddress. */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static UiModifier clip(UiModifier modifier, ShapeSpec shape) {
        return UiModifier.clip(modifier, shape);
    }

    public static String hexAddress(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }
}
