package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineName;

public final class ContextElement {
    /** The key of a coroutine's name. */
    public static final CoroutineContext.Key<CoroutineName> KEY = CoroutineName.Key;

    private ContextElement() {
    }
}
