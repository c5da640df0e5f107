package unnamed;

/** Stand-in for kotlinx's parallelism check. */
public final class CoroutineBuilders {
    private CoroutineBuilders() {
    }

    public static void checkParallelism(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }
}
