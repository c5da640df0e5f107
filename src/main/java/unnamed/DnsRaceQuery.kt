/*
 * Sends one DNS query to each server at once in the caller's scope and takes the first successful
 * answer. Failed answers are dropped from the race until one succeeds or none remain. The winning
 * bytes are then parsed to pick a cache lifetime, and are stored in the shared cache with the key
 * removed from cache.refreshing. The raw response is returned whether or not it was cached.
 */
package unnamed

import com.deatrg.dnsfilter.domain.model.DnsServer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.selects.select

/**
 * Holds state for one DNS query that is sent to every configured resolver at once.
 * The first successful resolver response wins and the remaining in-flight queries are
 * cancelled before the answer is cached and returned.
 */
class DnsRaceQuery(
    private val servers: List<DnsServer>,
    private val cache: DnsCache,
    private val query: ByteArray,
    private val queryIndex: Int,
    private val queryLength: Int,
    private val timeoutMillis: Long,
    private val cacheKey: String,
    private val hostname: String,
    private val requestSize: Int
) {
    suspend operator fun invoke(scope: CoroutineScope): DnsResponse {
        // With an empty server list this is empty, and the loop returns the default failure
        // message at once.
        val queries = servers.map { server ->
            scope.async { queryDnsServer(cache, query, queryIndex, queryLength, server, timeoutMillis) }
        }.toMutableList()
        var lastError: String? = null
        var winner: DnsQueryResult
        while (true) {
            if (queries.isEmpty()) {
                return DnsResponse(false, null, lastError ?: "All DNS queries failed")
            }
            // Pairing each result with its Deferred lets a failed one be removed; an exception
            // thrown inside a query is rethrown by onAwait out of select.
            val (finished, result) = select<Pair<Deferred<DnsQueryResult>, DnsQueryResult>> {
                for (pending in queries) {
                    pending.onAwait { result -> pending to result }
                }
            }
            if (result.response.success) {
                winner = result
                break
            }
            // Keeps the error of the first failed query; later failures don't overwrite it.
            lastError = lastError ?: result.response.error
            queries.remove(finished)
        }
        // The winner is still in the list, but cancelling a completed Deferred has no effect.
        queries.forEach { pending -> pending.cancel() }
        val response = winner.response
        val bytes = response.data
        if (bytes != null) {
            var ttl: CacheTtl? = null
            // A response shorter than the 12-byte header is returned but never cached.
            if (bytes.size >= 12) {
                // The low four bits of the flags word at offset 2 hold the response code.
                val rcode = DnsCache.readUnsignedShort(bytes, 2) and 0xf
                // Only NOERROR and NXDOMAIN responses are cached
                if (rcode == 0 || rcode == 3) {
                    // The question, answer and authority counts sit at offsets 4, 6 and 8 of the
                    // header.
                    val questionCount = DnsCache.readUnsignedShort(bytes, 4)
                    val answerCount = DnsCache.readUnsignedShort(bytes, 6)
                    val authorityCount = DnsCache.readUnsignedShort(bytes, 8)
                    var offset = 12
                    var questionsValid = true
                    // Each question is a name followed by 4 bytes of type and class; a malformed
                    // question disables caching entirely.
                    for (i in 0 until questionCount) {
                        val nameEnd = DnsNames.skipName(bytes, offset, bytes.size)
                        if (nameEnd == null || nameEnd + 4 > bytes.size) {
                            questionsValid = false
                            break
                        }
                        offset = nameEnd + 4
                    }
                    if (questionsValid) {
                        // NOERROR with zero answers has nothing positive to cache, so it takes the
                        // negative branch like NXDOMAIN.
                        if (rcode != 3 && answerCount != 0) {
                            // Positive answer: cache for the lowest answer TTL
                            var minTtl: Long? = null
                            for (i in 0 until answerCount) {
                                val record = DnsCache.parseAnswer(bytes, offset)
                                if (record == null) {
                                    // One unparseable answer disables caching of the positive
                                    // response.
                                    minTtl = null
                                    break
                                }
                                minTtl = if (minTtl != null) minOf(minTtl, record.ttl) else record.ttl
                                offset = record.nextOffset
                            }
                            if (minTtl != null) {
                                // Example: a lowest TTL of 10 s gives 10 000 ms, raised to 30 000;
                                // 7 200 s is capped at 3 600 000. Stale serving adds 300 000 ms.
                                ttl = CacheTtl(
                                    TimeUnit.SECONDS.toMillis(minTtl).coerceIn(30_000L, 3_600_000L),
                                    300_000L,
                                    false
                                )
                            }
                        } else {
                            // Negative answer: cache for the SOA TTL or minimum from the authority section
                            var negativeTtl: Long? = null
                            var answersValid = true
                            // Answers are skipped only to reach the authority section.
                            for (i in 0 until answerCount) {
                                val record = DnsCache.parseAnswer(bytes, offset)
                                if (record == null) {
                                    answersValid = false
                                    break
                                }
                                offset = record.nextOffset
                            }
                            if (answersValid) {
                                var minTtl: Long? = null
                                var authorityValid = true
                                for (i in 0 until authorityCount) {
                                    val record = DnsCache.parseAnswer(bytes, offset)
                                    if (record == null) {
                                        authorityValid = false
                                        break
                                    }
                                    // SOA record
                                    if (record.type == 6) {
                                        val rdataStart = record.rdataOffset
                                        val rdataEnd = record.rdataLength + rdataStart
                                        var soaMinimum: Long? = null
                                        // SOA data is two names followed by five 32-bit fields;
                                        // MINIMUM is the last, 16 bytes after the second name, so
                                        // 20 bytes must fit before rdataEnd.
                                        val mnameEnd = DnsNames.skipName(bytes, rdataStart, bytes.size)
                                        if (mnameEnd != null && mnameEnd <= rdataEnd) {
                                            val rnameEnd = DnsNames.skipName(bytes, mnameEnd, bytes.size)
                                            if (rnameEnd != null && rnameEnd <= rdataEnd && rnameEnd + 20 <= rdataEnd) {
                                                soaMinimum = DnsCache.readUnsignedInt(bytes, rnameEnd + 16)
                                            }
                                        }
                                        // Example: an SOA with TTL 900 and MINIMUM 60 contributes
                                        // 60 s; with no readable MINIMUM the record TTL is used.
                                        val recordTtl = minOf(record.ttl, soaMinimum ?: record.ttl)
                                        minTtl = if (minTtl != null) minOf(minTtl, recordTtl) else recordTtl
                                    }
                                    offset = record.nextOffset
                                }
                                if (authorityValid) {
                                    negativeTtl = minTtl
                                }
                            }
                            // Without a usable SOA, or if any record fails to parse, 30 s is used;
                            // the result is clamped to 30–120 s, with a 30 s stale window.
                            ttl = CacheTtl(
                                TimeUnit.SECONDS.toMillis(negativeTtl ?: 30L).coerceIn(30_000L, 120_000L),
                                30_000L,
                                true
                            )
                        }
                    }
                }
            }
            if (ttl != null) {
                val now = System.currentTimeMillis()
                // Example: ttlMs 60 000 and staleServeMs 300 000 make the entry fresh for 60 s and
                // servable stale until 360 s.
                val expiresAt = now + ttl.ttlMs
                val staleExpiresAt = expiresAt + ttl.staleServeMs
                cache.cache[cacheKey] = CacheEntry(bytes, expiresAt, staleExpiresAt, ttl.isNegative)
                cache.refreshing.remove(cacheKey)
                // Only expired entries are evicted, and only once the cache exceeds 16 384
                // entries.
                if (cache.cache.size > 16_384) {
                    cache.evictExpired(now)
                }
            }
        }
        // Returns the winner's elapsed time together with its data, even when that data was not
        // cached.
        return DnsResponse(true, response.data, winner.elapsedMs, null, false)
    }
}
