package unnamed;

/** Stand-in for Compose's composableLambda and kotlinx's parallelism check. */
public final class CoroutineBuilders {
    private CoroutineBuilders() {
    }

    public static SuspendFunction3 composableLambda(int key, SuspendFunction3 lambda, UiComposer composer) {
        return lambda;
    }

    public static void checkParallelism(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }
}
