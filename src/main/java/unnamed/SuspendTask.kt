/*
 * Emits a focus event to a node's interaction source inside a coroutine: mode 0 emits the given
 * Focus, and mode 1 emits an Unfocus for it. invoke gets a fresh task from create and starts
 * invokeSuspend with Unit. At label 0 the emit runs once; at label 1 a resume only checks the
 * result, and other labels throw. When the node has no interaction source, nothing is emitted and
 * Unit is returned.
 */
package unnamed

import androidx.compose.foundation.interaction.FocusInteraction
import kotlinx.coroutines.CoroutineScope

class SuspendTask(
    @JvmField val node: InteractionNode,
    @JvmField val interaction: FocusInteraction.Focus,
    continuation: SuspendContinuation?,
    @JvmField val mode: Int
) : SuspendLambdaBase(2, continuation), SuspendAction {
    /**
     * Becomes 1 just before emit, so a resume after a suspended emit does not emit twice.
     */
    @JvmField
    var label: Int = 0

    override fun invoke(receiver: Any?, continuation: Any?): Any? {
        val mode = this.mode
        val unit = UnitValue.INSTANCE
        // The receiver must be a CoroutineScope, but create drops it and the new task never reads it.
        val scope = receiver as CoroutineScope
        val cont = continuation as SuspendContinuation?
        when (mode) {
            0 -> return (create(cont, scope) as SuspendTask).invokeSuspend(unit)
            else -> return (create(cont, scope) as SuspendTask).invokeSuspend(unit)
        }
    }

    override fun create(continuation: SuspendContinuation?, receiver: Any?): SuspendContinuation {
        val mode = this.mode
        val interaction = this.interaction
        val node = this.node
        when (mode) {
            // The new task shares this node and Focus but starts again at label 0.
            0 -> return SuspendTask(node, interaction, continuation, 0)
            else -> return SuspendTask(node, interaction, continuation, 1)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val mode = this.mode
        var out: Any? = UnitValue.INSTANCE
        val interaction = this.interaction
        val node = this.node
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        when (mode) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        // A failure from an emit that had suspended is rethrown here; otherwise
                        // the task returns Unit.
                        ResultUtils.throwOnFailure(result)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    // The source is read when the task runs, not when it was created; null skips
                    // the emit.
                    val source = node.interactionSource
                    if (source != null) {
                        this.label = 1
                        // Mode 0 passes interaction unchanged; mode 1 wraps it in Unfocus first.
                        if (source.emit(interaction, this) == suspended) {
                            out = suspended
                        }
                    }
                }
                return out
            }
            else -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val source = node.interactionSource
                    if (source != null) {
                        // Unfocus carries the original Focus, so listeners can match it to the
                        // Focus it ends.
                        val wrapped = FocusInteraction.Unfocus(interaction)
                        this.label = 1
                        if (source.emit(wrapped, this) == suspended) {
                            out = suspended
                        }
                    }
                }
                return out
            }
        }
    }
}
