package unnamed

import java.util.LinkedHashMap

class StateCopyTask(
    @JvmField val block: f60,
    continuation: on?,
    @JvmField val mode: Int
) : je1(2, continuation), f60 {
    @JvmField
    var label: Int = 0

    @JvmField
    var receiver: Any? = null

    /**
     * Makes a new instance holding the receiver, then starts it with Unit.
     */
    override fun b(receiver: Any?, continuation: Any?): Any? {
        val mode = this.mode
        val unit = ok1.a
        when (mode) {
            0 -> {
                val preferences = receiver as zl0
                return (m(continuation as on, preferences) as StateCopyTask).o(unit)
            }
            1 -> {
                val preferences = receiver as zl0
                return (m(continuation as on, preferences) as StateCopyTask).o(unit)
            }
            else -> {
                val scope = receiver as zo
                return (m(continuation as on, scope) as StateCopyTask).o(unit)
            }
        }
    }

    /**
     * Each call yields a new instance in the same mode, so a run never shares label or receiver
     * with another.
     */
    override fun m(continuation: on, receiver: Any?): on {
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

    override fun o(result: Any?): Any? {
        var value = result
        val mode = this.mode
        val block = this.block
        var out: Any? = null
        val suspended = ap.COROUTINE_SUSPENDED
        when (mode) {
            0 -> {
                val label = this.label
                // Label 0 means the block has not run yet. Label 1 is a resume after the block
                // suspended, whose result is then used as the block's return value. Any other
                // label throws.
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    vn0.z(value)
                } else {
                    vn0.z(value)
                    val preferences = receiver as zl0
                    this.label = 1
                    value = block.b(preferences, this)
                    if (value == suspended) {
                        return suspended
                    }
                }
                // Mode 0 treats the block's result as a zl0 and returns it after setting its flag.
                val updated = value as zl0
                out = updated
                // Freeze the preferences returned by the block.
                updated.b.a.set(true)
                return out
            }
            1 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        out = receiver as zl0
                        vn0.z(value)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    vn0.z(value)
                    val map = (receiver as zl0).a()
                    // The block gets a new zl0 built on a copy of the map, so its changes never
                    // touch the receiver's map.
                    val copy = LinkedHashMap(map)
                    out = zl0(copy, false)
                    // Kept in receiver so a resume after suspension returns the same copy.
                    receiver = out
                    this.label = 1
                    if (block.b(out, this) == suspended) {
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
                    vn0.z(value)
                } else {
                    vn0.z(value)
                    val scope = receiver as zo
                    this.label = 1
                    if (block.b(scope, this) == suspended) {
                        return suspended
                    }
                }
                // Mode 2 discards the block's result and always completes with Unit.
                out = ok1.a
                return out
            }
        }
    }
}
