// Stand-in for the VPN tunnel device, where the framework gives no descriptor: a pipe of whole IP
// packets that runs and tests write queries into and read answers from.
package unnamed

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class TunnelStandIn {
    private val toService = LinkedBlockingQueue<ByteArray>()
    private val fromService = LinkedBlockingQueue<ByteArray>()

    /** What the service reads: one packet per read, -1 once closed. */
    val input: InputStream = object : InputStream() {
        override fun read(): Int = throw IOException("a tunnel is read a packet at a time")

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            val packet = toService.take()
            if (packet === CLOSED) {
                toService.put(CLOSED)
                return -1
            }
            val size = minOf(length, packet.size)
            packet.copyInto(buffer, offset, 0, size)
            return size
        }
    }

    /** What the service writes: each write is one packet. */
    val output: OutputStream = object : OutputStream() {
        override fun write(b: Int) = throw IOException("a tunnel is written a packet at a time")

        override fun write(buffer: ByteArray, offset: Int, length: Int) {
            fromService.put(buffer.copyOfRange(offset, offset + length))
        }
    }

    fun send(packet: ByteArray) = toService.put(packet)

    fun receive(timeoutMillis: Long): ByteArray? = fromService.poll(timeoutMillis, TimeUnit.MILLISECONDS)

    /**
     * This ends only the service's reads, and every later read also gives -1; writes to output
     * still queue, while a closed tunnel descriptor makes them fail.
     */
    fun close() = toService.put(CLOSED)

    companion object {
        private val CLOSED = ByteArray(0)

        /** The pipe the service opened last. */
        @Volatile
        var current: TunnelStandIn? = null

        fun open(): TunnelStandIn = TunnelStandIn().also { current = it }
    }
}
