/*
 * Tests how a NavDestination picks among its deep-link patterns and fills arguments from path and
 * query placeholders, that a link lacking a required argument is rejected, and how destinations
 * compare, hash, print and merge arguments. Each case builds a fresh anonymous destination through
 * the destination helper.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavDestinationTest {
    /**
     * Patterns are added in the order given; as the tests use it, a null argument value marks an
     * argument the link must supply.
     */
    private fun destination(vararg links: String, arguments: Map<String, Any?> = emptyMap()) = object : NavDestination(DestinationNavigator()) {}.apply {
        links.forEach { deepLinks.add(DeepLinkPattern(it)) }
        argumentValues.putAll(arguments)
    }

    private fun request(uri: String) = DeepLinkRequest(Uri.parse(uri), null)

    @Test
    fun matchesTheBestDeepLinkAndFillsPathAndQueryArguments() {
        val user = destination("https://app.example/.*", "https://app.example/user/{id}?tab={tab}", arguments = mapOf("id" to null, "tab" to "home"))
        // Both patterns match; the specific one wins as exact with one matching segment, taking id
        // "42" from the path and tab "posts" from the query over the "home" value.
        val match = user.match(request("https://app.example/user/42?tab=posts"))!!
        assertEquals(listOf(true, 1, "42", "posts"), listOf(match.exact, match.matchingSegments, match.arguments.getString("id"), match.arguments.getString("tab")))
        assertEquals(false, destination("https://app.example/.*").match(request("https://app.example/about"))!!.exact)
        assertNull(destination().match(request("https://app.example/user/1")))

        // matchRoute is expected to match the bare route "user/7" against the android-app prefixed
        // pattern.
        user.routePattern = LazyValue { DeepLinkPattern("android-app://androidx.navigation/user/{id}") }
        assertEquals("7", user.matchRoute("user/7")!!.arguments.getString("id"))
    }

    @Test
    fun aMissingRequiredArgumentDropsTheLink() {
        val item = destination("https://app.example/item?id={id}", arguments = mapOf("id" to null))
        // A missing id sinks the whole link rather than giving a match without it.
        assertNull(item.match(request("https://app.example/item")))
        assertEquals("5", item.match(request("https://app.example/item?id=5"))!!.arguments.getString("id"))
    }

    @Test
    fun equalityHashingTextAndMergedArguments() {
        val first = destination("https://app.example/a").apply { id = 2; route = "home" }
        val second = destination("https://app.example/a").apply { id = 2; route = "home" }
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())
        assertNotEquals(first, destination("https://app.example/b").apply { id = 2; route = "home" })
        // With no route or links, the exact value pins the hashing formula.
        assertEquals(62, destination().apply { id = 2 }.hashCode())
        assertEquals("(0x2) route=home", first.toString().substringAfter(first.javaClass.simpleName))
        // With no argument values, a null bundle gives null; a given bundle comes back as a new
        // one with the same entries.
        assertNull(first.mergeArguments(null))
        val bundle = Bundle().apply { putString("k", "v") }
        assertNotSame(bundle, first.mergeArguments(bundle))
        assertEquals("v", first.mergeArguments(bundle)!!.getString("k"))
    }
}
