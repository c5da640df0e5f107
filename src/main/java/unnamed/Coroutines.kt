package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay

typealias SuspendContinuation = Continuation<Any?>

/** A hand-written suspend lambda: invoke(value, completion) starts it on a new instance from create. */
interface SuspendAction {
    fun invoke(value: Any?, completion: Any?): Any?

    fun create(completion: SuspendContinuation?, value: Any?): SuspendContinuation
}

/**
 * Runs a real suspending body for a hand-written caller: returns its value, or the suspension
 * marker, after which the body resumes [continuation] itself.
 */
fun callSuspend(continuation: SuspendContinuation, block: suspend () -> Any?): Any? =
    block.startCoroutineUninterceptedOrReturn(continuation)

/** Starts a hand-written suspend lambda from kotlinx code. */
suspend fun SuspendAction.call(value: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { invoke(value, it) }

object ErrorUtils {
    @JvmStatic
    fun fail(message: String) {
        throw IllegalStateException(message)
    }
}

object DelayUtils {
    @JvmStatic
    fun delay(timeMillis: Long, continuation: SuspendContinuation): Any? =
        callSuspend(continuation) { delay(timeMillis) }
}

object StringUtils {
    @JvmStatic
    fun startsWith(text: String, prefix: String): Boolean = text.startsWith(prefix)
}
