// Stand-in for an upstream DNS server, for runs and tests: on a loopback port chosen at start, it
// answers A queries for the names it is given, and NXDOMAIN with an SOA for the rest, parsing the
// question of each query it receives. The TTL and a delay before answering can be set.
package unnamed

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class UpstreamDnsServer(private val addresses: Map<String, String>) : AutoCloseable {
    @Volatile
    var ttlSeconds = 300

    @Volatile
    var delayMillis = 0L

    /** How many queries arrived. */
    val queries = AtomicInteger()

    private val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())

    /** The server as the settings name it: "127.0.0.1:port". */
    val spec: String = "${socket.localAddress.hostAddress}:${socket.localPort}"

    init {
        thread(isDaemon = true, name = "upstream-dns") {
            // A query longer than 512 bytes is cut to 512 here, and TCP is not served, while a
            // real server takes larger EDNS queries over UDP and TCP.
            val buffer = ByteArray(512)
            while (true) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (e: IOException) {
                    return@thread
                }
                val request = packet.data.copyOf(packet.length)
                val sender = packet.socketAddress
                queries.incrementAndGet()
                thread(isDaemon = true) {
                    Thread.sleep(delayMillis)
                    val answer = answer(request) ?: return@thread
                    runCatching { socket.send(DatagramPacket(answer, answer.size, sender)) }
                }
            }
        }
    }

    /** The answer to a query, or null when its question cannot be read. */
    fun answer(request: ByteArray): ByteArray? {
        if (request.size < 12) return null
        val labels = ArrayList<String>()
        var offset = 12
        while (offset < request.size && request[offset].toInt() != 0) {
            val length = request[offset].toInt() and 0xFF
            if (length > 63 || offset + 1 + length > request.size) return null
            labels.add(String(request, offset + 1, length, Charsets.US_ASCII).lowercase())
            offset += length + 1
        }
        val questionEnd = offset + 5
        if (questionEnd > request.size) return null
        val type = DnsCache.readUnsignedShort(request, offset + 1)
        val address = addresses[labels.joinToString(".")]
        val answers = if (address != null && type == 1) 1 else 0
        val out = ByteArrayOutputStream()
        DataOutputStream(out).run {
            write(request, 0, 2)
            writeByte(0x80 or (request[2].toInt() and 0x79))
            writeByte(0x80 or if (address == null) 3 else 0)
            writeShort(1)
            writeShort(answers)
            writeShort(1 - answers)
            // The additional count is always 0, so an EDNS OPT record in the query is not echoed,
            // as a server that supports EDNS would echo it.
            writeShort(0)
            write(request, 12, questionEnd - 12)
            if (answers == 1) {
                writeShort(0xC00C)
                writeShort(1)
                writeShort(1)
                writeInt(ttlSeconds)
                writeShort(4)
                write(InetAddress.getByName(address).address)
            } else {
                val names = byteArrayOf(2, 'n'.code.toByte(), 's'.code.toByte(), 0, 0)
                write(0)
                writeShort(6)
                writeShort(1)
                writeInt(ttlSeconds)
                writeShort(names.size + 20)
                write(names)
                for (field in listOf(1, 3600, 600, 86400, ttlSeconds)) writeInt(field)
            }
        }
        return out.toByteArray()
    }

    override fun close() = socket.close()
}
