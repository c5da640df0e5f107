package unnamed

/** A pair of values, such as a download's (done, total). */
data class ValuePair(@JvmField val first: Any?, @JvmField val second: Any?)
