/*
 * deliverEvent only runs the handler on the event. PendingRequest pairs a gate request with the
 * continuation that waits on it.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation

// What EventDispatcher, KeyedRequestGate and StateCollectLambda carry; callers hand in the work.

interface DispatchedEvent

fun interface EventHandler {
    suspend fun handle(event: DispatchedEvent)
}

suspend fun deliverEvent(handler: EventHandler, event: DispatchedEvent) = handler.handle(event)

interface GateRequest

class PendingRequest(val request: GateRequest, val continuation: CancellableContinuation<Any?>)

fun interface StateHolder {
    suspend fun awaitState(): Any?
}
