/*
 * Holds one shared empty context: get gives null for every key, and minusKey returns the same
 * instance.
 */
package unnamed;

public final class DispatcherHolder {
    /** The context with no elements. */
    public static final ExecutionContext EMPTY = new ExecutionContext() {
        @Override
        public RuntimeEnvironment get(ContextKey key) {
            return null;
        }

        @Override
        public ExecutionContext minusKey(ContextKey key) {
            return this;
        }
    };

    private DispatcherHolder() {
    }
}
