/*
 * dispatch returns only after the task ends, and any exception it throws reaches the caller.
 */
package unnamed;

/** Runs each task at once on the calling thread. */
public final class DirectDispatcher extends Dispatcher {
    @Override
    public void dispatch(ExecutionContext context, Runnable runnable) {
        runnable.run();
    }
}
