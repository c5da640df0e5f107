package unnamed;

/** Stand-in for Compose's animateFloatAsState: the value settles at its target at once. */
public final class Animations {
    private Animations() {
    }

    public static ObservedState animateFloat(float target, Object spec, String label, UiComposer composer, int changed, int defaults) {
        Float value = target;
        return () -> value;
    }
}
