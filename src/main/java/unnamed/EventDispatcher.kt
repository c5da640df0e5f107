/*
 * Delivers an event to each pending handler in turn, awaiting each delivery before the next.
 */
package unnamed

import androidx.compose.runtime.collection.mutableVectorOf

class EventDispatcher {

    val pending = mutableVectorOf<EventHandler>()

    suspend operator fun invoke(event: DispatchedEvent) {
        pending.forEach { handler -> deliverEvent(handler, event) }
    }
}
