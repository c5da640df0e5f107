/*
 * Shares one insertion-ordered map that is not synchronized itself; ResultUtils.nameOf locks on it
 * for each lookup.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class NavigatorNameCache {
    /** Navigator names by navigator class. */
    public static final LinkedHashMap<Class<?>, String> CACHE = new LinkedHashMap<>();

    private NavigatorNameCache() {
    }
}
