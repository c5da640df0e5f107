/*
 * Small Compose and coroutine pieces, several of which choose their body by an integer passed at
 * construction: NodeSuspendTask, SuspendTask and DnsFilterCoroutine. Interactions are recorded by
 * collecting a MutableInteractionSource on Dispatchers.Unconfined, so each emission is in the list
 * before the emitting call returns. The recorder job has to be cancelled at the end, or
 * runBlocking would wait for it forever.
 */
package unnamed

import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ComposePiecesTest {
    private fun CoroutineScope.record(source: MutableInteractionSource, into: MutableList<Interaction>) =
        launch(Dispatchers.Unconfined) { source.interactions.collect { into.add(it) } }

    @Test
    fun replacingAPressCancelsTheOldOneBeforeTheNewOne(): Unit = runBlocking {
        val source = MutableInteractionSource()
        val seen = ArrayList<Interaction>()
        val recorder = record(source, seen)
        val old = PressInteraction.Press(Offset.Zero)
        val state = mutableStateOf<PressInteraction.Press?>(old)
        // With 2 and a source, the old press is cancelled first, then a new Press at (3, 4) is
        // emitted and stored in the state.
        NodeSuspendTask(state, Offset(3f, 4f), source, 2).invoke(null)
        assertSame(old, (seen[0] as PressInteraction.Cancel).press)
        assertEquals(listOf(seen[1], Offset(3f, 4f)), listOf(state.value, state.value!!.pressPosition))
        // Without a source the state still takes the new press, but nothing is emitted, so two
        // interactions remain.
        NodeSuspendTask(state, Offset(5f, 6f), null, 2).invoke(null)
        assertEquals(Offset(5f, 6f), state.value!!.pressPosition)
        assertEquals(2, seen.size)
        recorder.cancel()
    }

    @Test
    fun scrollAnimationCoversTheWholeOffsetFrameByFrame(): Unit = runBlocking(FrameClocks.clockOf(EmptyCoroutineContext)) {
        val steps = ArrayList<Float>()
        val previous = Ref.FloatRef()
        // With 1, the task scrolls the offset's y part in steps and adds each consumed amount to
        // previous. scrollBy here reports every pixel as consumed.
        NodeSuspendTask(ScrollAxisLogic(false), Offset(0f, 120f), previous, 1).invoke(object : ScrollScope {
            override fun scrollBy(pixels: Float) = pixels.also { steps.add(it) }
        })
        assertEquals(120f, steps.sum(), 0.01f)
        assertEquals(120f, previous.element, 0.01f)
        // A total of 120 within 0.01, reached in more than one step, shows that the scroll was
        // animated and not jumped.
        assertTrue(steps.size > 1)
    }

    @Test
    fun focusTasksEmitTheInteractionOrItsEndThroughTheNodesSource(): Unit = runBlocking {
        val source = MutableInteractionSource()
        val seen = ArrayList<Interaction>()
        val recorder = record(source, seen)
        val focus = FocusInteraction.Focus()
        // With 0 the task emits the interaction; with 1 it emits the matching Unfocus. A node
        // without a source emits nothing and returns UnitValue.INSTANCE.
        SuspendTask(InteractionNode(source), focus, null, 0).call(this)
        SuspendTask(InteractionNode(source), focus, null, 1).call(this)
        assertEquals(UnitValue.INSTANCE, SuspendTask(InteractionNode(null), focus, null, 0).call(this))
        assertSame(focus, seen[0])
        assertSame(focus, (seen[1] as FocusInteraction.Unfocus).focus)
        assertEquals(2, seen.size)
        recorder.cancel()
    }

    @Test
    fun densityDelegatesAndReleaseWaitsForTheHolderUnlessAFlagIsSet(): Unit = runBlocking {
        val density = DelegatingDensity(Density(2f))
        // Density 2 turns 10 dp into 20 px through the wrapped density.
        assertEquals(20f, with(density) { 10.dp.toPx() })
        density.reset()
        // runBlocking has a single thread, so this block runs only once tryAwaitRelease suspends;
        // it then marks the release and unlocks the mutex the waiter is held on.
        launch {
            density.isReleased = true
            density.mutex.unlock()
        }
        assertTrue(density.tryAwaitRelease())
        density.reset()
        density.isCanceled = true
        // With isCanceled set after reset, the wait returns false without anyone unlocking.
        assertFalse(density.tryAwaitRelease())
    }

    @Test
    fun gateMakesASecondCallerWaitUntilTheFirstIsResumed(): Unit = runBlocking {
        val gate = KeyedRequestGate()
        val (firstRequest, secondRequest) = List(2) { object : GateRequest {} }
        val first = async { gate.executeRequest(firstRequest) }
        // Each delay lets the caller just launched reach the gate before the next step.
        delay(20)
        val second = async { gate.executeRequest(secondRequest) }
        delay(20)
        // The gate holds the first request while the second caller waits.
        assertSame(firstRequest, gate.state.value!!.request)
        // Resuming the stored continuation hands "one" to the first caller and frees the gate for
        // the second request.
        gate.state.value!!.continuation.resume("one")
        assertEquals("one", first.await())
        delay(20)
        assertSame(secondRequest, gate.state.value!!.request)
        gate.state.value!!.continuation.resume("two")
        assertEquals("two", second.await())
    }

    @Test
    fun smallPiecesDoWhatTheirCallersAsk(): Unit = runBlocking {
        val order = ArrayList<String>()
        EventDispatcher().apply {
            // The handlers run in order, and the first finishes its delay before the second
            // starts.
            pending.add(EventHandler { delay(20); order.add("first") })
            pending.add(EventHandler { order.add("second") })
        }.invoke(object : DispatchedEvent {})
        assertEquals(listOf("first", "second"), order)

        var invalidated = 0
        val owner = ViewOwner { invalidated++ }
        // With 0 the owner comes back wrapped in a DisposalResult; with 1 the owner's layout is
        // invalidated once and UnitValue.INSTANCE is returned.
        assertSame(owner, (OwnedUnaryFunction(owner, 0).invoke(Any()) as DisposalResult).owner)
        assertEquals(UnitValue.INSTANCE, OwnedUnaryFunction(owner, 1).invoke(0L))
        assertEquals(1, invalidated)

        assertEquals("ready", StateCollectLambda().invoke(StateHolder { "ready" }, false))
        assertThrows(NullPointerException::class.java) { runBlocking { ThrowingSuspendLambda().invoke() } }

        val request = SuspendedRequest(BoundsSupplier { "Rect(0, 0, 4, 4)" }, Continuation<Unit>(EmptyCoroutineContext) {})
        // toString gives Request@ and a hex hash, then the coroutine's name in brackets if the
        // continuation carries a CoroutineName, then the bounds and the continuation.
        assertTrue(request.toString().matches(Regex("Request@[0-9a-f]+\\(currentBounds\\(\\)=Rect\\(0, 0, 4, 4\\), continuation=.*\\)")))
        val named = SuspendedRequest(BoundsSupplier { null }, Continuation<Unit>(CoroutineName("scroll")) {})
        assertTrue(named.toString().matches(Regex("Request@[0-9a-f]+\\[scroll]\\(currentBounds\\(\\)=null, continuation=.*\\)")))
    }

    @Test
    fun coroutineBodiesRunTheWorkTheirTargetsHold(): Unit = runBlocking {
        val started = System.currentTimeMillis()
        // With 0, each round waits and then emits Unit. Two emissions took at least 1000 ms, and
        // take(2) ends the collection after the second.
        assertEquals(listOf(Unit, Unit), flow<Any?> { DnsFilterCoroutine(2, null, 0).call(this) }.take(2).toList())
        assertTrue(System.currentTimeMillis() - started >= 1000)

        val seen = ArrayList<Any?>()
        // With 1, the flow from FlowSource is collected into the observer in order.
        DnsFilterCoroutine(FlowObserver(FlowSource { flowOf(1, 2, 3) }) { seen.add(it) }, null, 1).call(null)
        assertEquals(listOf<Any?>(1, 2, 3), seen)

        val task = DnsFilterCoroutine(TaskOwner(PendingWork { seen.add("task") }), null, 7)
        task.call(null)
        DnsFilterCoroutine(ActionRunner(task), null, 13).call(null)
        DnsFilterCoroutine(ScopedWorker { launch { delay(20); seen.add("child") } }, null, 14).call(null)
        // With 7 the task's work runs, and with 13 ActionRunner runs the same task again, giving
        // "task" twice. With 14, call returns only after the launched child has finished its 20 ms
        // delay.
        assertEquals(listOf<Any?>(1, 2, 3, "task", "task", "child"), seen)
    }
}
