/*
 * Checks that DnsFilterCoroutine bodies fit into kotlinx.coroutines: a suspension in body 10
 * really frees the thread for other coroutines, and an exception thrown after a suspension in body
 * 8 reaches the caller unchanged.
 */
package unnamed

import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CoroutineLayerTest {
    @Test
    fun bodyStartedFromKotlinxSuspendsInRealDelayAndCompletesItsCallerWithItsValue(): Unit = runBlocking {
        var ranWhileSuspended = false
        // runBlocking has one thread, so this can only run while body 10 is suspended in its
        // delay.
        launch { ranWhileSuspended = true }
        // Body 10 waits 16 ms in kotlinx's delay, then returns what the callback gives.
        val value = DnsFilterCoroutine(TimeCallback { "frame, other coroutine ran: $ranWhileSuspended" }, null, 10).call(null)
        assertEquals("frame, other coroutine ran: true", value)
    }

    @Test
    fun failureDeliveredToBodyReachesItsCaller() {
        val work = PendingWork {
            delay(10)
            throw IOException("upstream gone")
        }
        val failure = assertThrows(IOException::class.java) {
            // Body 8 runs the PendingWork; the IOException thrown after its delay surfaces here
            // with its message.
            runBlocking { DnsFilterCoroutine(work, null, 8).call(null) }
        }
        assertEquals("upstream gone", failure.message)
    }
}
