/*
 * Keeps query statistics in atomic counters that several threads can bump without a lock, beside a
 * StateFlow that starts from all-zero statistics.
 */
package unnamed

import com.deatrg.dnsfilter.domain.model.DnsStatistics
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow

/** Counts the queries the VPN answers; body 12 publishes them to statisticsState. */
class DnsStatsTracker {
    val queryCount = AtomicLong()
    val blockedCount = AtomicLong()
    val allowedCount = AtomicLong()
    val totalResponseTime = AtomicLong()
    val responseCount = AtomicLong()
    val lastPublishTime = AtomicLong()
    val statisticsState = MutableStateFlow(DnsStatistics(0, 0, 0, 0))
}
