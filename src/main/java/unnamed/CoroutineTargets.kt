package unnamed

import android.widget.Magnifier
import androidx.compose.runtime.MonotonicFrameClock
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// The targets that DnsFilterCoroutine's bodies work on, and the hand-called suspending members
// they use, each running a real suspending body.

typealias FlowEmitter = FlowCollector<Any?>

typealias ObjectHolder = Ref.ObjectRef<Any?>

fun FlowCollector<Any?>.emit(value: Any?, continuation: SuspendContinuation): Any? =
    callSuspend(continuation) { emit(value) }

fun Flow<Any?>.collect(collector: FlowCollector<Any?>, continuation: SuspendContinuation): Any? =
    callSuspend(continuation) { collect(collector) }

fun interface FlowSource {
    fun flow(): Flow<Any?>
}

class FlowObserver(@JvmField val source: FlowSource, @JvmField val onValue: (Any?) -> Unit)

/** Hands each value to the observer. */
class RefCollector(
    first: ObjectHolder,
    second: ObjectHolder,
    third: ObjectHolder,
    private val observer: FlowObserver,
    variant: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = observer.onValue(value)
}

interface PeriodicWorker {
    fun tick(now: Long)
}

class PendingWork(private val block: suspend () -> Unit) {
    fun execute(continuation: SuspendContinuation): Any? = callSuspend(continuation, block)
}

class TaskOwner(@JvmField val task: PendingWork)

object WorkRunner {
    @JvmStatic
    fun run(work: PendingWork, argument: Any?, continuation: SuspendContinuation): Any? = work.execute(continuation)
}

class ActionRunner(@JvmField val action: SuspendAction)

class ScopedWorker(@JvmField val block: suspend CoroutineScope.() -> Unit)

class ScopedLoad(@JvmField val worker: ScopedWorker, completion: SuspendContinuation?, @JvmField val variant: Int)

object Scopes {
    @JvmStatic
    fun runScoped(load: ScopedLoad, continuation: SuspendContinuation): Any? =
        callSuspend(continuation) { coroutineScope { load.worker.block(this) } }
}

class PlatformMagnifier(@JvmField val delegate: Magnifier)

class MagnifierNode {
    @JvmField
    var magnifier: PlatformMagnifier? = null

    @JvmField
    var frameRequests: ReceiveChannel<Unit>? = null
}

object SignalChannel {
    @JvmStatic
    fun receive(channel: ReceiveChannel<Unit>, continuation: SuspendContinuation): Any? =
        callSuspend(continuation) { channel.receive() }
}

fun interface TimeCallback {
    fun invoke(time: Long): Any?
}

fun interface FrameCallback {
    fun onFrame(frameTimeMillis: Long): Any?

    companion object {
        @JvmField
        val NO_OP = FrameCallback { Unit }
    }
}

/** Hands a frame time in nanoseconds to a callback that takes milliseconds. */
class FrameCallbackAdapter(private val callback: FrameCallback, variant: Int) : TimeCallback {
    override fun invoke(time: Long): Any? = callback.onFrame(time / 1_000_000L)
}

object FrameClocks {
    /** Without a frame clock in the context, frames come from body 10: every 16 ms. */
    private val fallback = object : MonotonicFrameClock {
        @Suppress("UNCHECKED_CAST")
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R =
            DnsFilterCoroutine(TimeCallback { onFrame(it) }, null, 10).call(null) as R
    }

    @JvmStatic
    fun clockOf(context: CoroutineContext): MonotonicFrameClock = context[MonotonicFrameClock] ?: fallback
}

fun MonotonicFrameClock.awaitFrame(callback: TimeCallback, continuation: SuspendContinuation): Any? =
    callSuspend(continuation) { withFrameNanos { callback.invoke(it) } }
