/*
 * Tests the service's packet loop through TunnelStandIn. Each query goes in as an IPv4/UDP packet,
 * and the reply's checksums, addresses and ports are checked before its DNS payload is returned.
 * Setup configures the local upstream and writes a cached blocklist holding one exact name and one
 * wildcard. It waits until ServiceLocator's manager has loaded that list and starts the service
 * with ACTION_START. Teardown stops it with ACTION_STOP and closes the upstream.
 */
package com.deatrg.dnsfilter.service

import android.content.Intent
import com.deatrg.dnsfilter.ServiceLocator
import com.deatrg.dnsfilter.domain.model.DnsStatistics
import com.deatrg.dnsfilter.domain.model.FilterList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import unnamed.BlocklistManager
import unnamed.DnsCache
import unnamed.TunnelStandIn
import unnamed.UpstreamDnsServer
import unnamed.closedServer
import unnamed.dnsQuery
import unnamed.firstAddress
import unnamed.queryPacket
import unnamed.rcode

@RunWith(RobolectricTestRunner::class)
class DnsVpnServiceTest {
    private val upstream = UpstreamDnsServer(mapOf("example.com" to "192.0.2.10", "example.org" to "192.0.2.20"))
    private val settings = ServiceLocator.run {
        init(RuntimeEnvironment.getApplication())
        providePreferencesManager()
    }
    private lateinit var tunnel: TunnelStandIn
    private lateinit var service: ServiceController<DnsVpnService>

    @Before
    fun start() {
        val list = FilterList("local", "Local", "http://127.0.0.1/unused")
        runBlocking {
            settings.setServers(listOf(upstream.spec))
            settings.setFilterLists(listOf(list))
        }
        // The cache is written through a separate manager; the loop below then waits until
        // ServiceLocator's own manager reports loaded, so the service starts with the blocklist in
        // place.
        BlocklistManager(RuntimeEnvironment.getApplication(), settings).cache.store(list, setOf("ads.example", "*.tracker.example"))
        val blocklist = ServiceLocator.provideBlocklistManager()
        // The wait has no time limit; a list that never loads hangs the test.
        while (!blocklist.loadedState.value) Thread.sleep(10)
        service = Robolectric.buildService(DnsVpnService::class.java, Intent(DnsVpnService.ACTION_START)).create().startCommand(0, 1)
        tunnel = TunnelStandIn.current!!
    }

    @After
    fun stop() {
        service.withIntent(Intent(DnsVpnService.ACTION_STOP)).startCommand(0, 2)
        upstream.close()
    }

    private fun ask(id: Int, name: String): ByteArray {
        // Each id gets its own source port, so the reply's destination port can be matched to its
        // query.
        val packet = queryPacket(dnsQuery(id, name), sourcePort = 40000 + id)
        tunnel.send(packet)
        val reply = tunnel.receive(5000)!!
        // A valid IPv4 header checksums to zero when its own checksum field is included in the sum
        // over bytes 0 to 20.
        assertEquals(0, DnsPackets.checksum(reply, 0, 20, 0))
        // The sum of the UDP pseudo-header is built from the source and destination addresses
        // (bytes 12 to 20), plus protocol 17 and the UDP length added as one extra value. For an
        // 80-byte reply that extra value is 17 + 60 = 77. inv() and 0xFFFF turn the returned
        // checksum back into a raw sum, which seeds the UDP check.
        val pseudoHeader = DnsPackets.checksum(reply, 12, 20, 17 + reply.size - 20).inv() and 0xFFFF
        // The UDP header and payload, seeded with the pseudo-header sum, must checksum to zero.
        assertEquals(0, DnsPackets.checksum(reply, 20, reply.size, pseudoHeader))
        // The reply's source address (bytes 12 to 16) must be the query's destination (bytes 16 to
        // 20), and the reply's destination the query's source.
        assertArrayEquals(packet.copyOfRange(16, 20) + packet.copyOfRange(12, 16), reply.copyOfRange(12, 20))
        // The reply comes from port 53 and goes to the source port the query used.
        assertEquals(listOf(53, 40000 + id), listOf(DnsCache.readUnsignedShort(reply, 20), DnsCache.readUnsignedShort(reply, 22)))
        val answer = reply.copyOfRange(28, reply.size)
        // The DNS id must echo the query's id, read after the 28 header bytes.
        assertEquals(id, DnsCache.readUnsignedShort(answer, 0))
        return answer
    }

    @Test
    fun answersBlockedNamesItselfAndOthersThroughUpstreamThenPublishesStatistics() {
        assertTrue(DnsVpnService.running.value)
        // The blocked names get rcode 3 (NXDOMAIN) from the service itself; the upstream count of
        // 1 below shows that only example.com left the device.
        assertEquals(3, rcode(ask(1, "ads.example")))
        assertEquals("192.0.2.10", firstAddress(ask(2, "example.com")))
        assertEquals(3, rcode(ask(3, "cdn.tracker.example")))
        assertEquals(1, upstream.queries.get())
        // Statistics are published asynchronously, so the test waits up to 5 s for the count to
        // reach three.
        val published = runBlocking { withTimeout(5000) { ServiceLocator.provideStatsTracker().statisticsState.first { it.queries == 3L } } }
        // averageMs depends on timing, so it is copied from the published value and only the
        // counts are compared.
        assertEquals(DnsStatistics(3, 2, 1, published.averageMs), published)
    }

    @Test
    fun malformedPacketsAndUpstreamFailuresLeaveTheLoopRunning() {
        // A 3-byte IPv4 fragment and a DNS query cut to 14 bytes both get no reply, which the 200
        // ms receive returning null confirms.
        tunnel.send(byteArrayOf(0x45, 0, 0))
        tunnel.send(queryPacket(dnsQuery(9, "example.com").copyOf(14)))
        assertEquals(null, tunnel.receive(200))
        // With only a closed upstream the service still answers, with SERVFAIL, and keeps running.
        runBlocking { settings.setServers(listOf(closedServer())) }
        assertEquals(DnsPackets.RCODE_SERVFAIL, rcode(ask(4, "example.org")))
        runBlocking { settings.setServers(listOf(upstream.spec)) }
        assertEquals("192.0.2.20", firstAddress(ask(5, "example.org")))
        // Only asks 4 and 5 are counted; the two malformed packets are not.
        assertEquals(2L, ServiceLocator.provideStatsTracker().queryCount.get())
    }
}
