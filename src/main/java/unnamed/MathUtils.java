/*
 * Rounds to the nearest int with ties toward positive infinity; NaN throws
 * IllegalArgumentException.
 */
package unnamed;

import kotlin.math.MathKt;

public final class MathUtils {
    private MathUtils() {
    }

    public static int roundToInt(float value) {
        return MathKt.roundToInt(value);
    }
}
