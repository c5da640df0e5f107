/*
 * Serves DNS answers for raw request bytes from an in-memory cache, falling back to racing the
 * configured servers on a miss. resolve sorts each cached entry into fresh, stale or dead by time.
 * Fresh and stale hits return a copy carrying the caller's transaction id; stale hits, and
 * often-hit fresh entries near expiry, also start a background refresh. On a miss one server query
 * runs per key while concurrent callers of that key await its result. The cache, inFlight and
 * refreshing maps share the key built by cacheKey, and tick, as a PeriodicWorker, prunes dead
 * entries and caps the cache size.
 */
package unnamed

import com.deatrg.dnsfilter.domain.model.DnsServer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class DnsCache(val resolver: DnsResolver) : PeriodicWorker {
    /**
     * Refreshes are launched here rather than in the caller's scope, so they outlive the request;
     * the SupervisorJob keeps one failed child from cancelling the others.
     */
    val scope: CoroutineScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    val responses:
            ConcurrentHashMap<String, DnsResponse> =
        ConcurrentHashMap()
    val lookups:
            ConcurrentHashMap<String, CompletableDeferred<DnsResponse>> =
        ConcurrentHashMap()

    val cache: ConcurrentHashMap<String, CacheEntry> =
        ConcurrentHashMap()
    /**
     * Holds a deferred only while a foreground lookup for the key runs; whoever inserts it queries
     * and completes it, and everyone else awaits it.
     */
    val inFlight: ConcurrentHashMap<String, CompletableDeferred<DnsResponse>> =
        ConcurrentHashMap()
    /**
     * Keys that have a background refresh launched; launchRefresh uses add as a claim, so a second
     * refresh for the same key is not started while the key is present.
     */
    val refreshing: ConcurrentHashMap.KeySetView<String, Boolean> =
        ConcurrentHashMap.newKeySet<String>()

    init {
        scope.launch { DnsFilterCoroutine(this@DnsCache, null, 3).call(null) }
    }

    override fun tick(now: Long) = evictExpired(now)

    /**
     * Starts an early refresh of a fresh entry only when every gate passes: refresh enabled,
     * servers present, at least 3 hits, expiry within 10 s, and no refresh stamped in the last 30
     * s. For example, 5 hits, expiresAt = now + 8000 and lastRefreshAt = now - 40000 launch a
     * refresh, while expiresAt = now + 12000 returns instead.
     */
    fun maybeRefresh(
        key: String,
        domain: String,
        entry: CacheEntry,
        servers: List<String>,
        requestBytes: ByteArray,
        requestIndex: Int,
        requestLength: Int,
        requestSize: Int,
        fnvHash: Int,
        timeoutMs: Long,
        nowMs: Long
    ) {
        if (entry.refreshDisabled) {
            return
        }
        if (servers.isEmpty()) {
            return
        }
        if (entry.hits.get() < 3) {
            return
        }
        if (entry.expiresAt - nowMs > 10000L) {
            return
        }
        if (nowMs - entry.lastRefreshAt < 30000L) {
            return
        }
        // Stamped before launching, so calls in the next 30 s stop at the check above even when
        // launchRefresh finds the key already claimed and returns.
        entry.lastRefreshAt = nowMs
        launchRefresh(
            key,
            domain,
            servers,
            requestBytes,
            requestIndex,
            requestLength,
            requestSize,
            fnvHash,
            timeoutMs
        )
    }

    fun evictExpired(now: Long) {
        // Entries past their stale window go first (staleUntil < now); stale ones stay for resolve.
        // Then, above 16384 entries, those closest to expiry go next. For example, 16500 live
        // entries drop the 116 with the smallest expiresAt.
        cache.entries.removeIf { it.value.staleUntil < now }
        val overflow = cache.size - 16384
        if (overflow > 0) {
            // Sorting copies the live entries into a list, so the removal loop below works on a
            // snapshot while other threads keep writing.
            val keys =
                cache.entries
                    .sortedBy { it.value.expiresAt }
                    .take(overflow)
            val iterator = keys.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                // The two-argument remove only succeeds if the key still maps to this same entry,
                // so an entry replaced since the snapshot survives; only a real removal releases
                // the refresh claim.
                if (cache.remove(entry.key, entry.value)) {
                    refreshing.remove(entry.key)
                }
            }
        }
    }

    /**
     * Returns a cached copy when possible, otherwise the answer from queryServers. A miss with no
     * servers yields a failed response, and a failed or cancelled query rethrows to this caller
     * and to any waiter.
     */
    suspend fun resolve(
        domain: String,
        servers: List<String>,
        requestBytes: ByteArray,
        requestIndex: Int,
        requestLength: Int,
        requestSize: Int,
        fnvHash: Int,
        timeoutMs: Long
    ): DnsResponse {
        val startTime = System.currentTimeMillis()
        // One key names the cache slot and the in-flight and refresh slots.
        val key = cacheKey(domain, requestSize, fnvHash)
        val entry = cache[key]
        // Three windows by time: with expiresAt = 1000 and staleUntil = 5000, now = 999 is fresh,
        // now = 5000 is still stale because the check is inclusive, and now = 5001 drops the entry
        // and falls through to a lookup.
        val cached =
            entry?.let {
                val data = it.data
                val accessCount = it.hits
                val now = System.currentTimeMillis()

                if (now < it.expiresAt) {
                    accessCount.incrementAndGet()
                    // The cached bytes keep the id of whichever query filled them, so each hit
                    // gets a copy with this request's id and RD bit.
                    val fixed = copyWithId(data, requestBytes, requestIndex)
                    CacheLookupResult(fixed, false, it)
                } else if (now <= it.staleUntil) {
                    accessCount.incrementAndGet()
                    val fixed = copyWithId(data, requestBytes, requestIndex)
                    CacheLookupResult(fixed, true, it)
                } else {
                    // Removes only the entry read above; if another thread has already stored a
                    // new one for the key, that one stays.
                    if (cache.remove(key, it)) {
                        refreshing.remove(key)
                    }
                    null
                }
            }

        if (cached != null && !cached.stale) {
            maybeRefresh(
                key,
                domain,
                cached.entry,
                servers,
                requestBytes,
                requestIndex,
                requestLength,
                requestSize,
                fnvHash,
                timeoutMs,
                System.currentTimeMillis()
            )
            return DnsResponse(true, cached.data, 0L, null, true)
        }
        // The stale answer goes back at once while a refresh runs behind it; without servers the
        // stale answer is still returned, just not refreshed.
        if (cached != null && cached.stale) {
            if (servers.isNotEmpty()) {
                launchRefresh(
                    key,
                    domain,
                    servers,
                    requestBytes,
                    requestIndex,
                    requestLength,
                    requestSize,
                    fnvHash,
                    timeoutMs
                )
            }
            return DnsResponse(true, cached.data, 0L, null, true)
        }
        if (servers.isEmpty()) {
            return DnsResponse(false, null, "No DNS servers configured")
        }
        val newLookup = CompletableDeferred<DnsResponse>()
        // Concurrent lookups of the same key wait for the first one.
        val existing = inFlight.putIfAbsent(key, newLookup)
        if (existing != null) {
            // If the first lookup fails, await rethrows its exception here. The shared bytes carry
            // the first caller's id, hence copyId is true.
            val shared = existing.await()
            val elapsed = System.currentTimeMillis() - startTime
            return toResult(shared, requestBytes, requestIndex, elapsed, true)
        }
        try {
            val fetched =
                queryServers(
                    servers,
                    requestBytes,
                    requestIndex,
                    requestLength,
                    timeoutMs,
                    key,
                    domain,
                    requestSize
                )
            newLookup.complete(fetched)
            // The fetched answer came from this caller's own request bytes, so its id is left as
            // is.
            return toResult(
                fetched,
                requestBytes,
                requestIndex,
                System.currentTimeMillis() - startTime,
                false
            )
        } catch (e: Throwable) {
            // Completing exceptionally wakes the waiters with the same error instead of leaving
            // them suspended.
            newLookup.completeExceptionally(e)
            throw e
        } finally {
            // Removes only this call's own deferred and runs on every exit, so the next miss for
            // the key starts a new query.
            inFlight.remove(key, newLookup)
        }
    }

    /** Races the servers for the request; DnsRaceQuery caches the winning answer. */
    suspend fun queryServers(
        servers: List<String>,
        requestBytes: ByteArray,
        requestIndex: Int,
        requestLength: Int,
        timeoutMs: Long,
        key: String,
        domain: String,
        requestSize: Int
    ): DnsResponse = coroutineScope {
        // coroutineScope makes the race's coroutines children of the caller, so this call returns
        // only after they finish, and cancelling the caller cancels them.
        DnsRaceQuery(
            servers.map { DnsServer.parse(it) }, this@DnsCache, requestBytes, requestIndex, requestLength,
            timeoutMs, key, domain, requestSize
        ).invoke(this)
    }

    fun launchRefresh(
        key: String,
        domain: String,
        servers: List<String>,
        requestBytes: ByteArray,
        requestIndex: Int,
        requestLength: Int,
        requestSize: Int,
        fnvHash: Int,
        timeoutMs: Long
    ) {
        // add returns false when the key is already claimed, which makes duplicate refresh
        // requests a no-op.
        if (!refreshing.add(key)) {
            return
        }
        // Only the request's own slice is copied, so the task keeps its bytes even if the caller's
        // buffer changes after this call returns.
        val requestCopy =
            requestBytes.copyOfRange(requestIndex, requestIndex + requestLength)
        val task = RefreshTask(this, key, domain, servers, requestCopy, requestSize, fnvHash, timeoutMs)
        // The refresh runs on the cache's scope, not the caller's, so it is not cancelled with the
        // request.
        scope.launch { DnsFilterCoroutine(task, null, 11).call(null) }
    }

    companion object {
        // Checks the transaction id and that the QR bit marks a response.
        @JvmStatic
        fun isResponseFor(
            cache: DnsCache,
            requestBytes: ByteArray,
            requestIndex: Int,
            responseBytes: ByteArray
        ): Boolean {
            // Both checks need the full 12-byte header: here the request measured from
            // requestIndex, below the response from index 0.
            if (requestBytes.size - requestIndex < 12) {
                return false
            }
            if (responseBytes.size >= 12 &&
                responseBytes[0] == requestBytes[requestIndex] &&
                responseBytes[1] == requestBytes[requestIndex + 1]
            ) {
                val flags =
                    ((responseBytes[2].toInt() and 0xFF) shl 8) or
                            (responseBytes[3].toInt() and 0xFF)
                // Infix calls bind tighter than ==, so this reads bit 15 of the flags word;
                // response bytes 0x81 0x80 give 0x8180, whose top bit is 1.
                return flags shr 15 and 0x1 == 1
            }
            return false
        }

        @JvmStatic
        fun closeQuietly(connection: ConnectionHandle) {
            try {
                // A failure to close is swallowed, so cleanup never throws into its caller.
                connection.channel.close()
            } catch (ignored: Exception) {
            }
        }

        @JvmStatic
        fun toResult(
            response: DnsResponse,
            requestBytes: ByteArray,
            requestIndex: Int,
            elapsedMs: Long,
            copyId: Boolean
        ): DnsResponse {
            // Only successful responses with data are copied, and only when copyId is true.
            val message = response.data
            return if (response.success && message != null) {
                if (copyId) {
                    response.copy(data = copyWithId(message, requestBytes, requestIndex), elapsedMs = elapsedMs)
                } else {
                    response.copy(elapsedMs = elapsedMs)
                }
            } else {
                // Failed responses keep their data unchanged; only elapsedMs is updated.
                response.copy(elapsedMs = elapsedMs)
            }
        }

        /**
         * The hash is printed as a signed Int, so "a.test", 40 and -7 give "a.test:40:-7".
         */
        @JvmStatic
        fun cacheKey(domain: String, requestSize: Int, fnvHash: Int): String =
            "$domain:$requestSize:$fnvHash"

        /**
         * Synchronous lookup that returns the cached array itself, without copying or rewriting
         * the id. It returns null for stale entries that resolve would still serve. A
         * requestLength of 0 skips the refresh check, and refreshes started here use a 3000 ms
         * timeout.
         */
        @JvmStatic
        fun getCached(
            dnsCache: DnsCache,
            domain: String,
            requestSize: Int,
            fnvHash: Int,
            servers: List<String>,
            requestBytes: ByteArray,
            requestIndex: Int,
            requestLength: Int
        ): ByteArray? {
            val key = cacheKey(domain, requestSize, fnvHash)
            val cache = dnsCache.cache
            val entry = cache[key] ?: return null
            val nowMs = System.currentTimeMillis()
            if (nowMs < entry.expiresAt) {
                entry.hits.incrementAndGet()
                if (requestLength > 0) {
                    dnsCache.maybeRefresh(
                        key,
                        domain,
                        entry,
                        servers,
                        requestBytes,
                        requestIndex,
                        requestLength,
                        requestSize,
                        fnvHash,
                        3000L,
                        nowMs
                    )
                }
                return entry.data
            }
            // The test is strict, so an entry at exactly staleUntil stays, matching the inclusive
            // stale window in resolve.
            if (nowMs > entry.staleUntil && cache.remove(key, entry)) {
                dnsCache.refreshing.remove(key)
            }
            return null
        }

        // Copies a cached message, taking the transaction id and the
        // recursion-desired bit from the request.
        @JvmStatic
        fun copyWithId(
            original: ByteArray,
            requestBytes: ByteArray,
            requestIndex: Int
        ): ByteArray {
            val copy = original.copyOf(original.size)
            if (copy.size >= 2 && requestBytes.size - requestIndex >= 2) {
                copy[0] = requestBytes[requestIndex]
                copy[1] = requestBytes[requestIndex + 1]
            }
            if (copy.size > 2 && requestBytes.size - requestIndex > 2) {
                // Keeps the cached upper seven bits of the flags byte and takes only the lowest
                // bit from the request; cached 0x81 with request 0x00 gives 0x80.
                copy[2] =
                    ((copy[2].toInt() and 0xFE) or (requestBytes[requestIndex + 2].toInt() and 0x1)).toByte()
            }
            return copy
        }

        /**
         * Reads one resource record at offset. After the name come type (2), class (2), TTL (4)
         * and data length (2), hence the 10. With nameEnd = 30, the TTL is read at 34, the length
         * at 38 and data starts at 40; a length of 4 needs at least 44 bytes, else null. The class
         * is not read.
         */
        @JvmStatic
        fun parseAnswer(response: ByteArray, offset: Int): DnsRecord? {
            val nameEnd =
                DnsNames.skipName(response, offset, response.size)
            if (nameEnd != null) {
                val dataStart = nameEnd + 10
                if (dataStart <= response.size) {
                    val type = readUnsignedShort(response, nameEnd)
                    val ttl = readUnsignedInt(response, nameEnd + 4)
                    val rdLength = readUnsignedShort(response, nameEnd + 8)
                    val recordEnd = dataStart + rdLength
                    if (recordEnd <= response.size) {
                        return DnsRecord(type, ttl, dataStart, rdLength, recordEnd)
                    }
                }
            }
            return null
        }

        /**
         * Big-endian; masking with 0xFF stops the signed byte from sign-extending, so 0xFF 0x01
         * gives 65281, not a negative number.
         */
        @JvmStatic
        fun readUnsignedShort(data: ByteArray, offset: Int): Int =
            ((data[offset].toInt() and 0xFF) shl 8) or (data[offset + 1].toInt() and 0xFF)

        /**
         * Returned as Long so a TTL above Int.MAX_VALUE stays positive: FF FF FF FF gives
         * 4294967295.
         */
        @JvmStatic
        fun readUnsignedInt(data: ByteArray, offset: Int): Long =
            (((data[offset].toLong() and 0xFFL) shl 24) or
                    ((data[offset + 1].toLong() and 0xFFL) shl 16) or
                    ((data[offset + 2].toLong() and 0xFFL) shl 8) or
                    (data[offset + 3].toLong() and 0xFFL))
    }
}
