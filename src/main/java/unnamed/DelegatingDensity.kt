/*
 * Forwards density, fontScale and the unit conversions it overrides to the wrapped delegate, and
 * adds a one-shot gate made of a mutex and two flags. reset locks the mutex and clears both flags;
 * tryAwaitRelease then suspends until other code unlocks the mutex, and reports whether isReleased
 * was set. If tryAwaitRelease runs without a prior reset, or after a flag is set, it returns at
 * once.
 */
package unnamed

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.sync.Mutex

class DelegatingDensity(val delegate: Density) : Density {
    var isReleased = false
    var isCanceled = false
    val mutex = Mutex()

    override val density: Float
        get() = delegate.density

    override val fontScale: Float
        get() = delegate.fontScale

    override fun Dp.toPx(): Float = with(delegate) { toPx() }

    override fun TextUnit.toDp(): Dp = with(delegate) { toDp() }

    override fun Float.toSp(): TextUnit = with(delegate) { toSp() }

    override fun DpSize.toSize(): Size = with(delegate) { toSize() }

    override fun Size.toDpSize(): DpSize = with(delegate) { toDpSize() }

    override fun Dp.toSp(): TextUnit = with(delegate) { toSp() }

    override fun TextUnit.toPx(): Float = with(delegate) { toPx() }

    override fun Float.toDp(): Dp = with(delegate) { toDp() }

    override fun Int.toDp(): Dp = with(delegate) { toDp() }

    override fun Dp.roundToPx(): Int = with(delegate) { roundToPx() }

    /** Takes the mutex and clears both flags. */
    suspend fun reset() {
        // If the mutex is still held from an earlier reset that was never unlocked, this suspends
        // until that holder unlocks it.
        mutex.lock()
        isReleased = false
        isCanceled = false
    }

    /** Waits for the mutex to be freed unless a flag is already set, then reports [isReleased]. */
    suspend fun tryAwaitRelease(): Boolean {
        if (!isReleased && !isCanceled) {
            // Locking and then unlocking at once only waits for the current holder to let go, and
            // leaves the mutex free for later waiters and the next reset.
            mutex.lock()
            mutex.unlock()
        }
        // This is read after the wait, so a gate that was only canceled yields false.
        return isReleased
    }
}
