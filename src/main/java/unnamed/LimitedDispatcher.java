/*
 * Guards a task queue and a count of drain workers with the queue's lock. dispatch queues each
 * task, and starts a worker on the base dispatcher only while fewer than parallelism are running.
 */
package unnamed;

import java.util.ArrayDeque;

/** Runs tasks through the base dispatcher, at most parallelism of them at once. */
public final class LimitedDispatcher extends Dispatcher {
    private final Dispatcher base;
    private final int parallelism;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private int running;

    public LimitedDispatcher(Dispatcher base, int parallelism) {
        this.base = base;
        this.parallelism = parallelism;
    }

    @Override
    public void dispatch(ExecutionContext context, Runnable runnable) {
        synchronized (queue) {
            queue.add(runnable);
            if (running >= parallelism) {
                return;
            }
            running++;
        }
        // Dispatched outside the lock, so a base that runs inline does not hold it while tasks
        // run.
        base.dispatch(context, this::drain);
    }

    private void drain() {
        while (true) {
            Runnable next;
            synchronized (queue) {
                next = queue.poll();
                if (next == null) {
                    // A worker stops only after finding the queue empty under the lock, so no
                    // queued task is left without one; with parallelism 2, three quick tasks start
                    // two workers.
                    running--;
                    return;
                }
            }
            next.run();
        }
    }
}
