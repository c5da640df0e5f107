/*
 * Tests the protection card by composing ProtectionToggleContent into a FrameLayout and reading
 * the views it produces: the texts for each mix of active, progress, count, downloading and busy,
 * the progress bar, the button's enabled state and what a click hands on. It also places views
 * with StatusLabelDrawer and checks their pixel positions. The checks rely on each compose
 * replacing the previous views, since bar() is null after a compose without progress.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.deatrg.dnsfilter.textViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProtectionCardTest {
    private val context = RuntimeEnvironment.getApplication()
    private val root = FrameLayout(context)
    private val composer = UiComposer(context, root)
    /**
     * ColorValue.of(-1) puts all ones in the upper 32 bits, which is ARGB 0xFFFFFFFF, opaque
     * white.
     */
    private val white = ObservedState { ColorValue(ColorValue.of(-1)) }

    /**
     * The toggle callback is the identity and all three colours are white; the texts come in view
     * order and include the button's label, since a Button is a TextView.
     */
    private fun compose(active: Boolean, progress: ValuePair?, count: Int, downloading: Boolean, busy: Boolean): List<String> {
        val card = ProtectionToggleContent(BrushValue(0, 0), active, progress, count, downloading, busy, UnaryFunction { it }, white, white, white)
        composer.compose { card.invoke(ContentScope.INSTANCE, composer, 0) }
        return textViews(root).map { it.text.toString() }
    }

    /**
     * Depth-first search for the first ProgressBar under the view, null if there is none.
     */
    private fun bar(view: View = root): ProgressBar? = when (view) {
        is ProgressBar -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { bar(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun titleAndSubtitleFollowTheCardsState() {
        assertEquals(listOf("Downloading blocklist (3/10)", "Downloading filter rules (3/10)"), compose(false, ValuePair(3, 10), 0, true, true).take(2))
        assertEquals(300, bar()!!.progress)
        // Zero of zero drops the count from both lines and turns the bar indeterminate.
        assertEquals(listOf("Downloading blocklist", "Downloading filter rules"), compose(false, ValuePair(0, 0), 0, true, true).take(2))
        assertTrue(bar()!!.isIndeterminate)
        // Without progress there is no bar at all, even while downloading.
        compose(false, null, 0, true, true)
        assertNull(bar())
        // Busy and not downloading shows "Starting…" when inactive and "Stopping…" when active; in
        // the inactive busy case the button is disabled.
        assertEquals(listOf("Starting…", "Tap to enable DNS filtering"), compose(false, null, 5, false, true).take(2))
        assertFalse(textViews(root).filterIsInstance<Button>().single().isEnabled)
        assertEquals(listOf("Stopping…", "DNS filtering is on, but no blocklist is loaded"), compose(true, null, 0, false, true).take(2))
        assertEquals(listOf("Protection active", "DNS filtering is enabled", "Stop protection"), compose(true, null, 5, false, false))
    }

    @Test
    fun clickHandsOnToggleTheStateTheCardWasLastComposedWith() {
        val seen = ArrayList<Any?>()
        // Each pass composes a new card and clicks its button; the callback receives the active
        // value that card was built with.
        for (active in listOf(false, true)) {
            val card = ProtectionToggleContent(BrushValue(0, 0), active, null, 1, false, false, UnaryFunction { seen.add(it) }, white, white, white)
            composer.compose { card.invoke(ContentScope.INSTANCE, composer, 0) }
            textViews(root).filterIsInstance<Button>().single().performClick()
        }
        assertEquals(listOf(false, true), seen)
    }

    @Test
    fun labelledFieldIsPlacedWithAndWithoutTopItemAndLabel() {
        val (top, label, text, support) = List(4) { View(context) }
        val density = DensityScope(2f)
        StatusLabelDrawer(LayoutPlaceable(top, 31, 10), false, 0.5f, LayoutPlaceable(label, 20, 8), 3, 5.2f, 0.6f,
            LayoutPlaceable(text, 50, 12), 4, 20f, LayoutPlaceable(support, 40, 6), 5, 40f, 100, density).invoke(PlaceScope())
        // The x positions of label, text and support equal the 3, 4 and 5 that follow their
        // placeables.
        assertEquals(listOf(34, 13, 3, 6, 4, 21, 5, 41), listOf(top.left, top.top, label.left, label.top, text.left, text.top, support.left, support.top))

        val (unplacedLabel, text2) = List(2) { View(context) }
        // With no top item the label's right stays 0, so it is not placed, and the text sits at
        // 20.
        StatusLabelDrawer(null, false, 0f, LayoutPlaceable(unplacedLabel, 20, 8), 3, 5f, 0f,
            LayoutPlaceable(text2, 50, 12), 4, 20f, LayoutPlaceable(View(context), 40, 6), 5, 40f, 100, density).invoke(PlaceScope())
        assertEquals(listOf(0, 20), listOf(unplacedLabel.right, text2.top))
    }
}
