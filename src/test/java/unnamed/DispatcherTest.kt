/*
 * Tests the Dispatcher hierarchy: lookup and removal of context elements by key, and
 * limitedParallelism built over a four-thread pool. pooled sends every task to the pool, so it
 * always needs dispatching, unlike DirectDispatcher.
 */
package unnamed

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DispatcherTest {
    private val pool = Executors.newFixedThreadPool(4)
    private val pooled = object : Dispatcher() {
        override fun dispatch(context: ExecutionContext, runnable: Runnable) = pool.execute(runnable)
    }

    @Test
    fun answersItsOwnKeyAndSubKeysBuiltOnIt() {
        val direct = DirectDispatcher()
        val otherBase = object : ContextKey {}
        // A dispatcher answers both DISPATCHER_KEY and Dispatcher.KEY, and removing either key
        // leaves EMPTY; keys on an unrelated base give null and remove nothing.
        assertSame(direct, direct.get(StructuralEquality.DISPATCHER_KEY))
        assertSame(direct, direct.get(Dispatcher.KEY))
        assertNull(direct.get(otherBase))
        assertNull(direct.get(SubKey(otherBase, ElementCast(0))))
        assertSame(DispatcherHolder.EMPTY, direct.minusKey(Dispatcher.KEY))
        assertSame(DispatcherHolder.EMPTY, direct.minusKey(StructuralEquality.DISPATCHER_KEY))
        assertSame(direct, direct.minusKey(SubKey(otherBase, ElementCast(0))))
        assertEquals(listOf(false, true), listOf(direct, pooled).map { it.isDispatchNeeded(DispatcherHolder.EMPTY) })
        assertTrue(direct.toString().matches(Regex("DirectDispatcher@[0-9a-f]+")))
    }

    @Test
    fun limitedParallelismRunsEveryTaskWithAtMostNAtOnce() {
        // A parallelism of zero is rejected.
        assertThrows(IllegalArgumentException::class.java) { pooled.limitedParallelism(0) }
        val limited = pooled.limitedParallelism(2)
        val running = AtomicInteger()
        val most = AtomicInteger()
        val done = CountDownLatch(8)
        repeat(8) { index ->
            val task = Runnable {
                // most keeps the peak number of tasks running at the same moment.
                most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
                Thread.sleep(20)
                running.decrementAndGet()
                done.countDown()
            }
            // Even tasks use dispatch and odd ones dispatchYield, so both paths are held to the
            // limit.
            if (index % 2 == 0) limited.dispatch(DispatcherHolder.EMPTY, task) else limited.dispatchYield(DispatcherHolder.EMPTY, task)
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // With four pool threads and eight 20 ms tasks the limit is reached exactly, so the peak
        // is 2 and never higher.
        assertEquals(2, most.get())
        assertTrue(limited.isDispatchNeeded(DispatcherHolder.EMPTY))
    }
}
