/*
 * Gathers the Compose pieces that scroll and press handling use. It holds aliases and a
 * continuation-style bridge for emitting interactions. It also holds nodes that keep an
 * interaction source or the current press, a traversal marker for scroll containers, the tap
 * timeout, an axis picker and a per-frame scroll step.
 */
package unnamed

import android.view.ViewConfiguration
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.TraversableNode
import kotlin.jvm.internal.Ref

// The nodes and steps that SuspendTask and NodeSuspendTask work on.

typealias AxisScrollScope = ScrollScope

typealias PressEndInteraction = PressInteraction.Cancel

/**
 * Lets continuation-passing code call the suspending emit through callSuspend.
 */
fun MutableInteractionSource.emit(interaction: Interaction, continuation: SuspendContinuation): Any? =
    callSuspend(continuation) { emit(interaction) }

class InteractionNode(@JvmField var interactionSource: MutableInteractionSource?)

class ClickablePressNode : Modifier.Node() {
    var pressInteraction: PressInteraction.Press? = null
}

/** Marks a scrollable container among a node's ancestors. */
class ScrollContainerMarker : Modifier.Node(), TraversableNode {
    override val traverseKey: Any
        get() = ScrollContainerMarker.traverseKey

    companion object {
        /**
         * Keyed on the class object, so every marker shares one key and a traversal for it finds
         * any of them.
         */
        val traverseKey: Any = ScrollContainerMarker::class
    }
}

object TapIndication {
    /**
     * Read from ViewConfiguration once, on first use of TapIndication.
     */
    val delayMillis: Long = ViewConfiguration.getTapTimeout().toLong()
}

class ScrollAxisLogic(private val horizontal: Boolean) {
    fun toFloat(offset: Offset): Float = if (horizontal) offset.x else offset.y
}

/** Scrolls by the change of each animation frame, remembering how far it has got. */
class ScrollAnimationStep(
    private val previousValue: Ref.FloatRef,
    logic: ScrollAxisLogic,
    private val scope: AxisScrollScope,
    variant: Int
) : (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        // scrollBy returns the distance actually consumed, and only that is added, so the
        // unconsumed part is asked for again. From 0, value 10 with 6 consumed leaves 6; value 15
        // then requests 9.
        previousValue.element += scope.scrollBy(value - previousValue.element)
    }
}
