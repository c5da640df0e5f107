/*
 * Prints what it sees and asserts nothing. The names property feeds both the upstream's address
 * table and the queries sent, and each query's DNS id is its position plus one. Replies come back
 * from TunnelStandIn as whole IPv4/UDP packets; the header bytes are cut off before the DNS rcode
 * is read. At the end it waits until the statistics count exactly one query per name, so it must
 * run against a fresh ServiceLocator state.
 */
package com.deatrg.dnsfilter

import android.app.Activity
import com.deatrg.dnsfilter.domain.model.FilterList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.FilterListServer
import unnamed.TunnelStandIn
import unnamed.UpstreamDnsServer
import unnamed.dnsQuery
import unnamed.firstAddress
import unnamed.queryPacket
import unnamed.rcode

/**
 * The start, in Robolectric: opens the Activity, presses its button and sends DNS queries for the
 * names of -Dnames (name or name=address, comma-separated) through the tunnel. The upstream server
 * knows the given addresses; the filter list blocks ads.example and everything under tracker.example.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val names = System.getProperty("names", "example.com=192.0.2.1,ads.example,cdn.tracker.example,unknown.example").split(',')
        val upstream = UpstreamDnsServer(names.filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') })
        // One hosts-format line and one wildcard line.
        val lists = FilterListServer().apply { files["/blocklist.txt"] = "0.0.0.0 ads.example\n*.tracker.example\n" }
        ServiceLocator.init(RuntimeEnvironment.getApplication())
        runBlocking {
            ServiceLocator.providePreferencesManager().setServers(listOf(upstream.spec))
            ServiceLocator.providePreferencesManager().setFilterLists(listOf(FilterList("local", "Local blocklist", lists.url("/blocklist.txt"))))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitMain { ServiceLocator.provideBlocklistManager().versionState.value > 0 }
        println("Card before: ${cardTexts(activity)}")
        cardButton(activity).performClick()
        // The consent screen is answered only if the press started one; a null result means
        // nothing was asked.
        shadowOf(activity).nextStartedActivityForResult?.let { shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, null) }
        startRequestedService()
        println("Card after:  ${cardTexts(activity)}")
        // The !! fails if no tunnel is current once the service has started.
        val tunnel = TunnelStandIn.current!!
        names.map { it.substringBefore('=') }.forEachIndexed { index, name ->
            tunnel.send(queryPacket(dnsQuery(index + 1, name)))
            // 28 bytes are the 20-byte IPv4 header plus the 8-byte UDP header. receive waits at
            // most 5000 ms and gives null on timeout, which the !! turns into a failure.
            val answer = tunnel.receive(5000)!!.let { it.copyOfRange(28, it.size) }
            val rcode = rcode(answer)
            // Rcode 0 prints the first address, 3 prints NXDOMAIN, and any other code is printed
            // as a number.
            println("$name -> " + if (rcode == 0) firstAddress(answer) else if (rcode == 3) "NXDOMAIN" else "rcode $rcode")
        }
        val statistics = ServiceLocator.provideStatsTracker().statisticsState
        // Statistics are published after the answers. withTimeout throws if the count of queries
        // has not reached the number of names within 5 s.
        println("Statistics: " + runBlocking { withTimeout(5000) { statistics.first { it.queries == names.size.toLong() } } })
        upstream.close()
        lists.close()
    }
}
