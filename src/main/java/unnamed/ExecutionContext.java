/*
 * get finds an element by key; minusKey gives a context without it.
 */
package unnamed;

/** A context of elements found by key. */
public interface ExecutionContext {
    RuntimeEnvironment get(ContextKey key);

    ExecutionContext minusKey(ContextKey key);
}
