package unnamed;

/** Stand-in for Compose's Color: an sRGB colour packed as ARGB in the upper 32 bits; 16 is unspecified. */
public final class ColorValue {
    public static final long UNSPECIFIED = 16L;

    public final long value;

    public ColorValue(long value) {
        this.value = value;
    }

    public static long of(int argb) {
        return ((long) argb) << 32;
    }

    public static int toArgb(long color) {
        return (int) (color >>> 32);
    }

    public static long withAlpha(long color, float alpha) {
        return of((Math.round(alpha * 255) << 24) | (toArgb(color) & 0xFFFFFF));
    }
}
