/*
 * Tests BlocklistManager's refresh and cache-load paths against a local server that holds only
 * /served.txt. Of the three configured lists, one is served, one exists only in the cache and one
 * exists nowhere. FilterRefreshJob drives a refresh; DnsFilterCoroutine with 6 loads the cached
 * lists into a manager, and both run under runBlocking. Freshness is kept in
 * filter_lists/index.properties as millisecond stamps keyed by list URL.
 */
package unnamed

import com.deatrg.dnsfilter.ServiceLocator
import com.deatrg.dnsfilter.domain.model.FilterList
import java.io.File
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BlocklistTest {
    private val server = FilterListServer()
    private val served = FilterList("served", "Served", server.url("/served.txt"))
    private val cachedOnly = FilterList("cached", "Cached", server.url("/cached.txt"))
    private val missing = FilterList("missing", "Missing", server.url("/missing.txt"))
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var manager: BlocklistManager

    @Before
    fun setUp() {
        ServiceLocator.init(context)
        setLists(served, cachedOnly, missing)
        manager = BlocklistManager(context, ServiceLocator.providePreferencesManager())
        // The served list mixes a comment, a hosts line, an adblock rule and a wildcard line.
        server.files["/served.txt"] = "# hosts\n0.0.0.0 ads.example\n||tracker.example^\n*.wild.example\n"
    }

    @After
    fun close() = server.close()

    private fun setLists(vararg lists: FilterList) = runBlocking { ServiceLocator.providePreferencesManager().setFilterLists(lists.toList()) }

    /**
     * Returns whether the refresh ran; the second test shows false while another refresh is marked
     * as running.
     */
    private fun refresh(force: Boolean = false) = runBlocking { FilterRefreshJob(manager, force).invoke() }

    private fun loadCached(into: BlocklistManager) = runBlocking { DnsFilterCoroutine(into, null, 6).call(null) }

    @Test
    fun refreshMergesServedAndCachedListsPublishesThemReusesFreshCopiesAndFollowsLostWildcards() {
        manager.cache.store(cachedOnly, setOf("old.example"))
        val index = File(context.filesDir, "filter_lists/index.properties")
        val stamps = Properties().apply { index.inputStream().use { load(it) } }
        // Backdating the cached list's stamp by 25 hours makes the refresh request it. The server
        // has no such file, so the stored copy with old.example is kept. Three requests result:
        // served, cached and missing.
        stamps.setProperty(cachedOnly.url, (System.currentTimeMillis() - 25 * 3_600_000L).toString())
        index.outputStream().use { stamps.store(it, null) }
        val progress = ArrayList<ValuePair?>()
        // Unconfined collects each emission at once on the emitting thread, so no progress value
        // is skipped. The first null is the current value at subscription, and the last null
        // follows completion.
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch { manager.progress.collect { progress.add(it) } }

        assertTrue(refresh())
        watcher.cancel()
        assertEquals(listOf(null, ValuePair(0, 3), ValuePair(1, 3), ValuePair(2, 3), ValuePair(3, 3), null), progress)
        // Only exact names land in the set: "||tracker.example^" gives tracker.example, while the
        // wildcard stays out.
        assertEquals(setOf("ads.example", "tracker.example", "old.example"), manager.blockedDomains)
        assertEquals(3, manager.domainCountState.value)
        assertEquals(1, manager.versionState.value)
        // A *. entry matches names below it but not the name itself.
        assertTrue(manager.loadedState.value && manager.isBlocked("x.wild.example") && !manager.isBlocked("wild.example"))
        assertEquals(3, server.requests.get())

        assertTrue(refresh())
        // The served copy is fresh, so only the cached and missing lists are requested again;
        // neither got a fresh stamp, which takes the count from 3 to 5.
        assertEquals("the served list is reused within 24 hours", 5, server.requests.get())

        // A second manager over the same files shows what a new process would load from the cache.
        val restarted = BlocklistManager(context, ServiceLocator.providePreferencesManager())
        loadCached(restarted)
        assertEquals(3, restarted.domainCountState.value)
        assertTrue(restarted.isBlocked("ads.example") && restarted.isBlocked("a.wild.example"))

        server.files["/served.txt"] = "ads.example\n"
        // force downloads the served list despite its fresh stamp; its new content no longer holds
        // the wildcard.
        assertTrue(refresh(force = true))
        assertFalse("a refresh drops a *. entry that its list lost", manager.isBlocked("x.wild.example"))
        loadCached(restarted)
        assertFalse("so does a load of the cached lists", restarted.isBlocked("a.wild.example"))
    }

    @Test
    fun forceDownloadsAgainWhileARunningRefreshOrNoListsStartNothing() {
        refresh()
        refresh(force = true)
        // Three requests for the first refresh and three more for the forced one, since force
        // skips the freshness check.
        assertEquals(6, server.requests.get())

        // A refresh marked as running blocks even a forced one, and nothing is downloaded, though
        // nothing is loaded either.
        manager.refreshing.value = true
        manager.loadedState.value = false
        assertFalse(refresh(force = true))
        assertEquals(6, server.requests.get())

        manager.refreshing.value = false
        // With no lists configured, a forced refresh still reports success but makes no request.
        setLists()
        assertTrue(refresh(force = true))
        assertEquals(6, server.requests.get())
    }

    @Test
    fun parserReadsHostsAdblockPlainAndWildcardLinesOnly() {
        val lines = listOf(
            "0.0.0.0 Ads.Example", "127.0.0.1 t.example # note", "||block.example^\$third-party", "plain.example",
            "*.wild.example", "# comment", "! adblock comment", "", "10.0.0.1 other.example", "example.com##.banner", "localhost"
        )
        assertEquals(
            listOf("ads.example", "t.example", "block.example", "plain.example", "*.wild.example", null, null, null, null, null, null),
            lines.map { FilterListFetcher.parseLine(it) }
        )
    }

    @Test
    fun loadingLeavesWildcardsOutOfTheExactSetAndCountsOnlyExactNames() {
        setLists(served)
        manager.cache.store(served, setOf("*.only.example"))
        // A list holding only a wildcard leaves the exact set empty and loadedState false, yet the
        // version still advances to 1 and the wildcard matches.
        loadCached(manager)
        assertEquals(emptySet<String>(), manager.blockedDomains)
        assertFalse(manager.loadedState.value)
        assertEquals(1, manager.versionState.value)
        assertTrue(manager.isBlocked("a.only.example"))
        // Loading a list that was never cached gives null.
        assertNull(FilterCacheLoader(manager.cache, missing).load())
    }
}
