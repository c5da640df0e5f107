package unnamed;

/** Stand-in for kotlinx's hexAddress. */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static String hexAddress(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }
}
