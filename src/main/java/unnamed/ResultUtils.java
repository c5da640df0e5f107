/*
 * Static bridges to Kotlin's Result helpers, to string resources through a composer, and to the
 * per-class navigator name cache.
 */
package unnamed;

import kotlin.ResultKt;

import java.util.LinkedHashMap;

public final class ResultUtils {
    private ResultUtils() {
    }

    /** Kotlin's own check: rethrows the failure a continuation was resumed with. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** Kotlin's own box of a failure, as a continuation's body receives it. */
    public static Object failureOf(Throwable failure) {
        return ResultKt.createFailure(failure);
    }

    public static String loadString(int id, UiComposer composer) {
        // Reads the id from the Resources that ResourceAccess gives for this composer.
        return ResourceAccess.resources(composer).getString(id);
    }

    /** The navigator's name, remembered per class. */
    @SuppressWarnings("unchecked")
    public static String nameOf(Class<?> navigatorClass) {
        LinkedHashMap<Class<?>, String> cache = NavigatorNameCache.CACHE;
        synchronized (cache) {
            // The check and insert run under the map's lock, so each class's name is computed
            // once; it is Class.getName, such as a.b.Outer$Inner.
            return cache.computeIfAbsent(navigatorClass, Class::getName);
        }
    }
}
