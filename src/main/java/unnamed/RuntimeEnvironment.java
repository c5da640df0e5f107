package unnamed;

/** An element of an ExecutionContext, itself a context that holds only itself. */
public interface RuntimeEnvironment extends ExecutionContext {
}
