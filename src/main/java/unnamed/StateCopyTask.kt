/*
 * Runs a stored suspend block against one receiver in one of three modes fixed at construction.
 * invoke binds the receiver to a fresh task through create and starts invokeSuspend with Unit.
 * invokeSuspend is a two-step state machine: label 0 calls the block, label 1 handles the resume
 * after the block suspended, and any other label throws. Mode 0 hands the block Preferences and
 * returns the Preferences it gives back; mode 1 hands it a mutable copy and returns that copy;
 * mode 2 hands it a CoroutineScope and returns Unit.
 */
package unnamed

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope

class StateCopyTask(
    @JvmField val block: SuspendAction,
    continuation: SuspendContinuation?,
    @JvmField val mode: Int
) : SuspendLambdaBase(2, continuation), SuspendAction {
    /**
     * Set to 1 before the block runs, so a resume after a suspension takes the label-1 path
     * instead of calling the block again.
     */
    @JvmField
    var label: Int = 0

    /**
     * Filled by create; in mode 1 it is overwritten with the mutable copy so the resumed call can
     * return it.
     */
    @JvmField
    var receiver: Any? = null

    override fun invoke(receiver: Any?, continuation: Any?): Any? {
        val mode = this.mode
        val unit = UnitValue.INSTANCE
        when (mode) {
            0 -> {
                val preferences = receiver as Preferences
                return (create(continuation as SuspendContinuation?, preferences) as StateCopyTask).invokeSuspend(unit)
            }
            1 -> {
                val preferences = receiver as Preferences
                return (create(continuation as SuspendContinuation?, preferences) as StateCopyTask).invokeSuspend(unit)
            }
            else -> {
                val scope = receiver as CoroutineScope
                return (create(continuation as SuspendContinuation?, scope) as StateCopyTask).invokeSuspend(unit)
            }
        }
    }

    /**
     * Each call makes a new task with the same block and mode, so one instance can be invoked many
     * times without sharing label or receiver.
     */
    override fun create(continuation: SuspendContinuation?, receiver: Any?): SuspendContinuation {
        val mode = this.mode
        val block = this.block
        when (mode) {
            0 -> {
                val task = StateCopyTask(block, continuation, 0)
                task.receiver = receiver
                return task
            }
            1 -> {
                val task = StateCopyTask(block, continuation, 1)
                task.receiver = receiver
                return task
            }
            else -> {
                val task = StateCopyTask(block, continuation, 2)
                task.receiver = receiver
                return task
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        var value = result
        val mode = this.mode
        val block = this.block
        var out: Any? = null
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        when (mode) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume, value holds the block's outcome; a failure is rethrown, otherwise
                    // value falls through as the block's result.
                    ResultUtils.throwOnFailure(value)
                } else {
                    ResultUtils.throwOnFailure(value)
                    val preferences = receiver as Preferences
                    this.label = 1
                    value = block.invoke(preferences, this)
                    if (value == suspended) {
                        return suspended
                    }
                }
                // Mode 0 treats the block's result as Preferences and returns it frozen.
                val updated = value as Preferences
                // Freeze the preferences returned by the block.
                out = updated.toPreferences()
                return out
            }
            1 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        // Returns the copy stored at the start, not the value the block resumed
                        // with.
                        out = receiver as Preferences
                        ResultUtils.throwOnFailure(value)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultUtils.throwOnFailure(value)
                    val preferences = receiver as Preferences
                    // The block gets a new MutablePreferences built on a copy of the map, so its
                    // changes never touch the receiver's map.
                    out = preferences.toMutablePreferences()
                    receiver = out
                    this.label = 1
                    // The block's own return value is ignored unless it signals suspension; only
                    // the mutable copy is returned.
                    if (block.invoke(out, this) == suspended) {
                        out = suspended
                    }
                }
                return out
            }
            else -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultUtils.throwOnFailure(value)
                } else {
                    ResultUtils.throwOnFailure(value)
                    val scope = receiver as CoroutineScope
                    this.label = 1
                    if (block.invoke(scope, this) == suspended) {
                        return suspended
                    }
                }
                // Whatever the block produced, mode 2 returns Unit.
                out = UnitValue.INSTANCE
                return out
            }
        }
    }
}
