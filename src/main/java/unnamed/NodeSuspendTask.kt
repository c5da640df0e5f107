/*
 * invoke picks one of three routines by kind and casts receiver and target to the types that
 * routine needs. If the constructor arguments don't match kind, invoke throws ClassCastException.
 * Kind 0 emits a press, delayed inside scrollable or press-delaying containers. Kind 1 animates a
 * scroll to the offset's value. Any other kind ends the press held in a state before emitting a
 * new one.
 */
package unnamed

import android.view.ViewGroup
import androidx.compose.animation.core.animate
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.requireView
import androidx.compose.ui.node.traverseAncestors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/** Runs one of three press or scroll tasks, chosen by [kind]. */
class NodeSuspendTask(
    private val receiver: Any,
    private val offset: Offset,
    private val target: Any?,
    private val kind: Int
) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(value: Any?): Unit = when (kind) {
        0 -> emitPress(receiver as ClickablePressNode, target as MutableInteractionSource)
        1 -> animateScroll(receiver as ScrollAxisLogic, target as Ref.FloatRef, value as AxisScrollScope)
        else -> replacePress(
            receiver as MutableState<PressInteraction.Press?>,
            target as MutableInteractionSource?
        )
    }

    private suspend fun emitPress(node: ClickablePressNode, interactionSource: MutableInteractionSource) {
        var inScrollableContainer = false
        node.traverseAncestors(ScrollContainerMarker.traverseKey) {
            inScrollableContainer = true
            // Returning false stops the traversal after the first marked ancestor.
            false
        }
        var delayPress = inScrollableContainer
        if (!delayPress) {
            // Delay as well when a hosting view group delays its children's pressed state
            var parent = node.requireView().parent
            while (true) {
                if (parent !is ViewGroup) {
                    break
                }
                if (parent.shouldDelayChildPressedState()) {
                    delayPress = true
                    break
                }
                parent = parent.parent
            }
        }
        if (delayPress) {
            // If the coroutine is cancelled during this delay, no press is emitted or stored.
            delay(TapIndication.delayMillis)
        }
        val press = PressInteraction.Press(offset)
        interactionSource.emit(press)
        node.pressInteraction = press
    }

    private suspend fun animateScroll(
        logic: ScrollAxisLogic,
        previousValue: Ref.FloatRef,
        scope: AxisScrollScope
    ) {
        val targetValue = logic.toFloat(offset)
        // Animates from 0 to the offset's value along the logic's axis; each frame is handed to
        // ScrollAnimationStep with previousValue and scope.
        animate(0.0f, targetValue, block = ScrollAnimationStep(previousValue, logic, scope, 5))
    }

    private suspend fun replacePress(
        pressState: MutableState<PressInteraction.Press?>,
        interactionSource: MutableInteractionSource?
    ) {
        val previous = pressState.value
        if (previous != null) {
            // The old press is ended before the new one starts, so this state never leaves two
            // presses open.
            val interaction = PressEndInteraction(previous)
            interactionSource?.emit(interaction)
            // With a null interaction source nothing is emitted, but the state is still cleared
            // and then replaced.
            pressState.value = null
        }
        val press = PressInteraction.Press(offset)
        interactionSource?.emit(press)
        pressState.value = press
    }
}
