/*
 * Abstract base for dispatchers that sit in an execution context under the fixed DISPATCHER_KEY.
 * get and minusKey accept that key directly, or a SubKey that is this element's key or has it as
 * base and whose cast maps this dispatcher to a non-null element. Subclasses implement dispatch,
 * and dispatchYield forwards to it. limitedParallelism validates the count and then wraps this
 * dispatcher in a LimitedDispatcher.
 */
package unnamed;

public abstract class Dispatcher extends ContextElementBase implements RuntimeEnvironment {

    /**
     * Lookups made with KEY always take the SubKey branch of get and minusKey.
     */
    public static final SubKey KEY = new SubKey(StructuralEquality.DISPATCHER_KEY, new ElementCast(0));

    public Dispatcher() {
        super(StructuralEquality.DISPATCHER_KEY);
    }

    @Override // unnamed.ContextElementBase, unnamed.ExecutionContext
    public final ExecutionContext minusKey(ContextKey key) {
        // A null key throws NullPointerException here, before any matching.
        key.getClass();
        if (key instanceof SubKey) {
            SubKey subKey = (SubKey) key;
            ContextKey ownKey = this.key;
            // The dispatcher is removed only when the key matches and the cast accepts this
            // element, leaving DispatcherHolder.EMPTY.
            if ((ownKey == subKey || subKey.baseKey == ownKey) && ((RuntimeEnvironment) subKey.cast.invoke(this)) != null) {
                return DispatcherHolder.EMPTY;
            }
        } else if (StructuralEquality.DISPATCHER_KEY == key) {
            return DispatcherHolder.EMPTY;
        }
        // Any key that does not match leaves the context unchanged.
        return this;
    }

    public abstract void dispatch(ExecutionContext context, Runnable runnable);

    public void dispatchYield(ExecutionContext context, Runnable runnable) {
        dispatch(context, runnable);
    }

    @Override // unnamed.ContextElementBase, unnamed.ExecutionContext
    public final RuntimeEnvironment get(ContextKey key) {
        key.getClass();
        if (!(key instanceof SubKey)) {
            if (StructuralEquality.DISPATCHER_KEY == key) {
                return this;
            }
            return null;
        }
        SubKey subKey = (SubKey) key;
        ContextKey ownKey = this.key;
        if (ownKey != subKey && subKey.baseKey != ownKey) {
            return null;
        }
        RuntimeEnvironment element = (RuntimeEnvironment) subKey.cast.invoke(this);
        // The instanceof test also turns a null cast result into null.
        if (element instanceof RuntimeEnvironment) {
            return element;
        }
        return null;
    }

    public boolean isDispatchNeeded(ExecutionContext context) {
        // Every dispatcher except a DirectDispatcher asks for a dispatch.
        return !(this instanceof DirectDispatcher);
    }

    public Dispatcher limitedParallelism(int i) {
        CoroutineBuilders.checkParallelism(i);
        return new LimitedDispatcher(this, i);
    }

    @Override
    public String toString() {
        // Renders the class simple name and the hex address, such as "LimitedDispatcher@1a2b".
        return getClass().getSimpleName() + '@' + Intrinsics.hexAddress(this);
    }
}
