/*
 * Holds the value types of the DNS cache and its upstream queries, a step that skips a DNS name,
 * the refresh-ahead task and the single-server UDP exchange. queryDnsServer opens a channel, lets
 * DnsResolver.protect exempt it, sends the request, and reads datagrams until
 * DnsCache.isResponseFor accepts one. It turns timeouts and I/O errors into failed DnsResponse
 * values instead of exceptions. RefreshTask passes its whole copied request to
 * DnsCache.queryServers and clears its key from the refreshing set however the query ends.
 */
package unnamed

import com.deatrg.dnsfilter.domain.model.DnsServer
import java.io.IOException
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.DatagramChannel
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

data class DnsResponse(
    val success: Boolean,
    val data: ByteArray?,
    val elapsedMs: Long,
    val error: String?,
    val fromCache: Boolean
) {
    /**
     * For outcomes without timing: elapsedMs is 0 and fromCache false, as the failure responses in
     * queryDnsServer use.
     */
    constructor(success: Boolean, data: ByteArray?, error: String?) : this(success, data, 0L, error, false)
}

data class DnsQueryResult(val response: DnsResponse, val elapsedMs: Long)

data class CacheTtl(val ttlMs: Long, val staleServeMs: Long, val isNegative: Boolean)

class CacheLookupResult(val data: ByteArray, val stale: Boolean, val entry: CacheEntry)

data class DnsRecord(val type: Int, val ttl: Long, val rdataOffset: Int, val rdataLength: Int, val nextOffset: Int)

/** A cached answer: fresh until expiresAt, served stale until staleUntil. */
class CacheEntry(val data: ByteArray, val expiresAt: Long, val staleUntil: Long, val refreshDisabled: Boolean) {
    /**
     * Atomic, like the volatile lastRefreshAt, so several threads can update one entry without a
     * lock.
     */
    val hits = AtomicInteger()

    @Volatile
    var lastRefreshAt = 0L
}

class ConnectionHandle(val channel: DatagramChannel)

/** What DnsCache needs from its owner: keeping upstream sockets out of the VPN. */
fun interface DnsResolver {
    fun protect(socket: DatagramSocket): Boolean
}

object DnsNames {
    /** The offset just past a name of labels or a compression pointer, or null when it runs past end. */
    @JvmStatic
    fun skipName(data: ByteArray, offset: Int, end: Int): Int? {
        var position = offset
        while (position < end) {
            // The top two bits of each length byte give the label kind. Example: bytes 3 w w w 3 c
            // o m 0 from offset 0 step to 4, then 8, and the zero byte returns 9. A pointer (bits
            // 11) ends the name after its two bytes without being followed; bits 01 or 10 give
            // null.
            val length = data[position].toInt() and 0xFF
            when {
                length == 0 -> return position + 1
                length and 0xC0 == 0xC0 -> return if (position + 2 <= end) position + 2 else null
                length and 0xC0 != 0 -> return null
                else -> position += length + 1
            }
        }
        // A label running past end leaves position beyond end, so a truncated name gives null, as
        // does an offset already at end.
        return null
    }
}

/** A refresh-ahead of one cache key, with its own copy of the request. */
class RefreshTask(
    val cache: DnsCache,
    val key: String,
    val domain: String,
    val servers: List<String>,
    val request: ByteArray,
    val requestSize: Int,
    val fnvHash: Int,
    val timeoutMs: Long
) {
    companion object {
        /** Asks the servers again; DnsRaceQuery stores the answer. The refresh mark is cleared either way. */
        @JvmStatic
        fun refresh(task: RefreshTask, continuation: SuspendContinuation): Any? = callSuspend(continuation) {
            try {
                task.cache.queryServers(task.servers, task.request, 0, task.request.size, task.timeoutMs, task.key, task.domain, task.requestSize)
            } finally {
                // In finally, so the key never stays marked after the query, whether it returned,
                // threw or was cancelled.
                task.cache.refreshing.remove(task.key)
            }
        }
    }
}

/**
 * One UDP exchange with one server: sends the request and waits for the datagram that answers it,
 * skipping any that DnsCache.isResponseFor rejects. A timeout or I/O error gives an error response.
 */
suspend fun queryDnsServer(
    cache: DnsCache,
    bytes: ByteArray,
    index: Int,
    length: Int,
    server: DnsServer,
    timeoutMillis: Long
): DnsQueryResult {
    val start = System.currentTimeMillis()
    // Declared outside the try so finally can close the channel once opened, timeouts included.
    var connection: ConnectionHandle? = null
    val response = try {
        val channel = DatagramChannel.open()
        connection = ConnectionHandle(channel)
        val answer = withTimeout(timeoutMillis) {
            runInterruptible(Dispatchers.IO) {
                // Protect runs before connect and write so the socket is exempted before any
                // packet leaves.
                cache.resolver.protect(channel.socket())
                // Connecting also makes read accept datagrams only from this server's address.
                channel.connect(InetSocketAddress(server.address, server.port))
                channel.write(ByteBuffer.wrap(bytes, index, length))
                // 65535 bytes exceed any UDP payload, so no answer is cut short by the read.
                val buffer = ByteBuffer.allocate(65535)
                var received: ByteArray
                do {
                    buffer.clear()
                    channel.read(buffer)
                    // clear() resets the position for each datagram, and copyOf(position) keeps
                    // exactly the bytes it filled.
                    received = buffer.array().copyOf(buffer.position())
                } while (!DnsCache.isResponseFor(cache, bytes, index, received))
                received
            }
        }
        DnsResponse(true, answer, System.currentTimeMillis() - start, null, false)
    } catch (e: TimeoutCancellationException) {
        DnsResponse(false, null, "Timeout from ${server.address}")
    } catch (e: IOException) {
        // The timeout interrupts a blocked read, which closes the channel.
        DnsResponse(false, null, if (e is ClosedByInterruptException) "Timeout from ${server.address}" else "${server.address}: ${e.message}")
    } finally {
        connection?.let(DnsCache::closeQuietly)
    }
    // Measured after finally closed the channel, and for failures too, whose DnsResponse itself
    // carries 0.
    return DnsQueryResult(response, System.currentTimeMillis() - start)
}
