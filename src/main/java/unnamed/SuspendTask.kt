package unnamed

class SuspendTask(
    @JvmField val node: nh,
    @JvmField val interaction: iy0,
    continuation: on?,
    @JvmField val mode: Int
) : je1(2, continuation), f60 {
    @JvmField
    var label: Int = 0

    override fun b(receiver: Any?, continuation: Any?): Any? {
        val mode = this.mode
        val unit = ok1.a
        // The receiver must be a zo, but m drops it and the new task never reads it.
        val scope = receiver as zo
        val cont = continuation as on
        when (mode) {
            0 -> return (m(cont, scope) as SuspendTask).o(unit)
            else -> return (m(cont, scope) as SuspendTask).o(unit)
        }
    }

    override fun m(continuation: on, receiver: Any?): on {
        val mode = this.mode
        val interaction = this.interaction
        val node = this.node
        when (mode) {
            0 -> return SuspendTask(node, interaction, continuation, 0)
            else -> return SuspendTask(node, interaction, continuation, 1)
        }
    }

    override fun o(result: Any?): Any? {
        val mode = this.mode
        var out: Any? = ok1.a
        val interaction = this.interaction
        val node = this.node
        val suspended = ap.COROUTINE_SUSPENDED
        when (mode) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        vn0.z(result)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    vn0.z(result)
                    val source = node.s
                    // With no source set, the task completes at once with Unit and label stays 0.
                    if (source != null) {
                        this.label = 1
                        // Mode 0 passes interaction unchanged; mode 1 wraps it in jy0 first.
                        if (source.b(interaction, this) == suspended) {
                            out = suspended
                        }
                    }
                }
                // Returns Unit once the source completes, or the suspension marker while it is
                // suspended.
                return out
            }
            else -> {
                val label = this.label
                // A resume is valid only with label 1, after the source suspended; label 0 runs
                // the source and any other label throws.
                if (label != 0) {
                    if (label == 1) {
                        vn0.z(result)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    vn0.z(result)
                    val source = node.s
                    if (source != null) {
                        val wrapped = jy0(interaction)
                        this.label = 1
                        if (source.b(wrapped, this) == suspended) {
                            out = suspended
                        }
                    }
                }
                return out
            }
        }
    }
}
