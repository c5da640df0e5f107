package unnamed;

public abstract class ContextElementBase implements RuntimeEnvironment {
    public final ContextKey key;

    protected ContextElementBase(ContextKey key) {
        this.key = key;
    }

    @Override
    public RuntimeEnvironment get(ContextKey key) {
        return this.key == key ? this : null;
    }

    @Override
    public ExecutionContext minusKey(ContextKey key) {
        return this.key == key ? DispatcherHolder.EMPTY : this;
    }
}
