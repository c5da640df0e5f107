/*
 * Tests two pieces built on Android APIs: the helper that installs an InsetsAnimationCallback on a
 * view, and the magnifier refresh loop run by DnsFilterCoroutine(node, null, 9), driven by a
 * counting frame clock and a request channel.
 */
package unnamed

import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.widget.Magnifier
import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlatformPiecesTest {
    private val view = View(RuntimeEnvironment.getApplication())

    @Test
    fun platformInsetsCallbackWrapsOursAndNullClearsIt() {
        var steps = 0
        val ours = object : InsetsAnimationCallback(WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {
            override fun onProgress(insets: WindowInsets, runningAnimations: List<WindowInsetsAnimation>) = insets.also { steps++ }
        }
        WindowInsetsAnimationHelper.setCallback(view, ours)
        view.dispatchWindowInsetsAnimationProgress(WindowInsets.CONSUMED, emptyList())
        WindowInsetsAnimationHelper.setCallback(view, null)
        // The first dispatch reached ours through the installed platform callback; after
        // setCallback with null this one finds none, so steps stays 1.
        view.dispatchWindowInsetsAnimationProgress(WindowInsets.CONSUMED, emptyList())
        assertEquals(1, steps)
    }

    @Test
    fun magnifierIsRefreshedOnTheFrameAfterEachRequest(): Unit = runBlocking {
        var frames = 0
        val clock = object : MonotonicFrameClock {
            // Runs each frame at once and counts it, so frames equals the number of frames the
            // loop asked for.
            override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = onFrame(System.nanoTime()).also { frames++ }
        }
        // Conflated, so send never suspends and requests not yet taken merge into one.
        val requests = Channel<Unit>(Channel.CONFLATED)
        val node = MagnifierNode().apply {
            magnifier = PlatformMagnifier(Magnifier.Builder(view).build())
            frameRequests = requests
        }
        // The clock joins the coroutine context so the loop's frame waits use it; as runBlocking
        // has one thread, the loop only runs while the test suspends in delay.
        val refresher = launch(clock) { DnsFilterCoroutine(node, null, 9).call(null) }
        for (expected in listOf(1, 2)) {
            requests.send(Unit)
            delay(50)
            assertEquals(expected, frames)
        }
        // With no magnifier a request yields no frame, so the count stays at 2.
        node.magnifier = null
        requests.send(Unit)
        delay(50)
        assertEquals(2, frames)
        // runBlocking waits for its children, so the loop must be cancelled for the test to end.
        refresher.cancel()
    }
}
