/*
 * Tests DnsCache's resolve path, stored entries and eviction against a local upstream that answers
 * after 300 ms. Entries are keyed by cacheKey of the name, the query length and the query's FNV
 * hash. key rebuilds that key from a query with id 0, and it finds entries stored under other ids.
 * CacheEntry takes the data, the expiry time, the end of the stale window and whether refresh is
 * disabled. The scope is cancelled after each test so background refreshes stop.
 */
package unnamed

import com.deatrg.dnsfilter.service.DnsPackets
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DnsCacheTest {
    private val cache = DnsCache { true }
    private val slow = UpstreamDnsServer(mapOf("example.com" to "192.0.2.10")).apply { delayMillis = 300 }

    @After
    fun close() {
        cache.scope.cancel()
        slow.close()
    }

    private fun resolve(id: Int, name: String, servers: List<String>, recursionDesired: Boolean = true, timeout: Long = 2000): DnsResponse {
        val query = dnsQuery(id, name, recursionDesired = recursionDesired)
        return runBlocking { cache.resolve(name, servers, query, 0, query.size, query.size, DnsPackets.fnvHash(query), timeout) }
    }

    private fun key(name: String) = dnsQuery(0, name).let { DnsCache.cacheKey(name, it.size, DnsPackets.fnvHash(it)) }

    @Test
    fun racesServersCachesAnswersRefreshesStaleOnesAndCachesNxdomain() {
        // The closed server comes first, yet the answer still arrives from the slow one, since the
        // servers are raced.
        val servers = listOf(closedServer(), slow.spec)
        val first = resolve(0x1111, "example.com", servers)
        assertTrue(first.success && !first.fromCache)
        assertEquals("192.0.2.10", firstAddress(first.data!!))
        // An unused bound socket never replies, so the 100 ms timeout yields an error naming its
        // address.
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { silent ->
            assertEquals("Timeout from 127.0.0.1", resolve(0x1112, "silent.example", listOf("127.0.0.1:${silent.localPort}"), timeout = 100).error)
        }

        val second = resolve(0x2222, "example.com", servers, recursionDesired = false)
        assertTrue(second.fromCache)
        // The cached answer is given the new query's id 0x2222, and bit 0 of byte 2 is cleared to
        // match the query, which had recursion off; upstream still saw only one query.
        assertEquals(0x2222, DnsCache.readUnsignedShort(second.data!!, 0))
        assertEquals(0, second.data!![2].toInt() and 1)
        assertEquals(1, slow.queries.get())

        val now = System.currentTimeMillis()
        // This entry expired 1 ms ago but is still within its stale window until now + 60 s. It is
        // served from the cache, and a refresh replaces it in the background, which the loop waits
        // for.
        val stale = CacheEntry(first.data!!, now - 1, now + 60_000, false)
        cache.cache[key("example.com")] = stale
        slow.ttlSeconds = 120
        assertTrue(resolve(0x3333, "example.com", servers).fromCache)
        while (cache.cache[key("example.com")] === stale) Thread.sleep(10)
        val refreshed = cache.cache[key("example.com")]!!
        assertNotSame(stale, refreshed)
        // With a TTL of 120 s the refreshed entry expires about 120 000 ms after now, and the
        // range allows for timing.
        assertTrue(refreshed.expiresAt - now in 110_000..130_000)
        assertEquals(2, slow.queries.get())

        val missing = resolve(0x4444, "missing.example", servers)
        assertEquals(3, rcode(missing.data!!))
        val negative = cache.cache[key("missing.example")]!!
        // An NXDOMAIN answer is cached with refresh disabled, expires about 120 s out, and keeps a
        // 30 s stale window.
        assertTrue(negative.refreshDisabled)
        assertTrue(negative.expiresAt - now in 110_000..130_000)
        assertEquals(30_000, negative.staleUntil - negative.expiresAt)
    }

    @Test
    fun withoutServersOnlyCachedAnswersAreServed() {
        // With no servers a lookup fails with an error, but an entry that is still valid is
        // served.
        val failed = resolve(1, "example.com", emptyList())
        assertEquals("No DNS servers configured", failed.error)
        val now = System.currentTimeMillis()
        cache.cache[key("example.com")] = CacheEntry(byteArrayOf(0, 0, 0x81.toByte(), 0x80.toByte()), now + 60_000, now + 90_000, false)
        assertTrue(resolve(2, "example.com", emptyList()).fromCache)
    }

    @Test
    fun evictionDropsEntriesPastTheirStaleWindowThenThoseNearestExpiryAboveTheLimit() {
        val now = 1_000_000L
        cache.cache["expired"] = CacheEntry(ByteArray(0), now - 2, now - 1, false)
        cache.cache["stale"] = CacheEntry(ByteArray(0), now - 1, now, false)
        // tick drops "expired", whose stale window ended at now - 1, and keeps "stale", whose
        // window ends exactly at now.
        cache.tick(now)
        assertEquals(setOf("stale"), cache.cache.keys)
        for (i in 0 until 16_385) cache.cache["live$i"] = CacheEntry(ByteArray(0), now + 1 + i, now + 1 + i, false)
        cache.tick(now)
        // 16 385 live entries plus "stale" make 16 386, two above the 16 384 limit. The two
        // nearest expiry go: "stale" at now - 1 and "live0" at now + 1.
        assertEquals(16_384, cache.cache.size)
        assertEquals(listOf(false, false, true), listOf("stale", "live0", "live1").map { cache.cache.containsKey(it) })
    }

    @Test
    fun responsesAndRecordsAreCheckedAgainstShortAndTruncatedMessages() {
        val request = dnsQuery(0x1234, "example.com")
        val answer = slow.answer(request)!!
        // A reply must be at least 12 bytes long, flagged as a response and carry the request's
        // id; a truncated request, a truncated answer, the request itself or another id all fail.
        assertTrue(DnsCache.isResponseFor(cache, request, 0, answer))
        assertFalse(DnsCache.isResponseFor(cache, request.copyOf(11), 0, answer))
        assertFalse(DnsCache.isResponseFor(cache, request, 0, answer.copyOf(11)))
        assertFalse(DnsCache.isResponseFor(cache, request, 0, request))
        assertFalse(DnsCache.isResponseFor(cache, dnsQuery(0x4321, "example.com"), 0, answer))

        val recordStart = request.size
        val record = DnsCache.parseAnswer(answer, recordStart)!!
        // The data starts 12 bytes after the record: a two-byte name, type, class, a four-byte TTL
        // and the length. For a type-1 record with a TTL of 300, four data bytes end at the
        // message's end.
        assertEquals(DnsRecord(1, 300, recordStart + 12, 4, answer.size), record)
        // A record whose data or fixed fields run past the message end, or a message with no
        // answer, gives null.
        assertNull(DnsCache.parseAnswer(answer.copyOf(answer.size - 1), recordStart))
        assertNull(DnsCache.parseAnswer(answer.copyOf(recordStart + 1), recordStart))
        assertNull(DnsCache.parseAnswer(dnsQuery(1, "example.com").copyOf(20), 12))
    }
}
