/*
 * Only one request is pending at a time. The mutex holds later callers back while state exposes
 * the current request and its continuation, and the caller stays suspended until that continuation
 * is resumed.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class KeyedRequestGate {
    private val mutex = Mutex()
    val state = mutableStateOf<PendingRequest?>(null)

    suspend fun executeRequest(request: GateRequest): Any? = mutex.withLock {
        try {
            suspendCancellableCoroutine<Any?> { continuation ->
                state.value = PendingRequest(
                    request = request,
                    continuation = continuation
                )
            }
        } finally {
            // This runs on resume and on cancellation alike.
            state.value = null
        }
    }
}
