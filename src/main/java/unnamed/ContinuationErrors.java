package unnamed;

public final class ContinuationErrors {
    private ContinuationErrors() {
    }

    /** Marks a path that must never run. */
    public static void unreachable() {
        throw new IllegalStateException("unreachable code");
    }
}
