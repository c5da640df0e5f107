package unnamed;

public abstract class ContextElementBase implements RuntimeEnvironment {
    public final ContextKey key;

    protected ContextElementBase(ContextKey key) {
        this.key = key;
    }

    @Override
    public abstract RuntimeEnvironment get(ContextKey key);

    @Override
    public abstract ExecutionContext minusKey(ContextKey key);
}
