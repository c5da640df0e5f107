/*
 * Builds and reads raw DNS bytes for the tests: a one-question query, an IPv4/UDP packet around a
 * payload, and readers for an answer's first A record and response code, all big-endian in wire
 * order.
 */
package unnamed

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.DatagramSocket
import java.net.InetAddress

/** A DNS query message for one question. */
fun dnsQuery(id: Int, name: String, type: Int = 1, recursionDesired: Boolean = true): ByteArray {
    val out = ByteArrayOutputStream()
    DataOutputStream(out).run {
        // writeShort keeps the low 16 bits, so ids above 65535 wrap.
        writeShort(id)
        writeShort(if (recursionDesired) 0x0100 else 0)
        writeShort(1)
        repeat(3) { writeShort(0) }
        for (label in name.split('.')) {
            // Each label is its length byte then its characters, one low byte each; "a.bc" gives 1
            // 'a' 2 'b' 'c', then the zero below.
            writeByte(label.length)
            writeBytes(label)
        }
        writeByte(0)
        writeShort(type)
        writeShort(1)
    }
    return out.toByteArray()
}

/** The IPv4 address of the first A record of a DNS answer, or null. */
fun firstAddress(answer: ByteArray): String? {
    // Skips the 12-byte header, the single question's name and its 4 bytes of type and class; a
    // bad name throws here.
    var offset = DnsNames.skipName(answer, 12, answer.size)!! + 4
    repeat(DnsCache.readUnsignedShort(answer, 6)) {
        val record = DnsCache.parseAnswer(answer, offset)!!
        if (record.type == 1) return InetAddress.getByAddress(answer.copyOfRange(record.rdataOffset, record.rdataOffset + 4)).hostAddress
        offset = record.nextOffset
    }
    return null
}

/**
 * Low four bits of the fourth header byte.
 */
fun rcode(answer: ByteArray) = answer[3].toInt() and 0xF

/** A loopback port with nothing listening: queries to it fail at once. */
fun closedServer(): String = DatagramSocket(0, InetAddress.getLoopbackAddress()).use { "127.0.0.1:${it.localPort}" }

/** An IPv4 UDP packet to port 53 of the VPN's DNS address, carrying the payload. */
fun queryPacket(payload: ByteArray, sourcePort: Int = 40000): ByteArray {
    val buffer = java.nio.ByteBuffer.allocate(28 + payload.size)
    // 0x45 is version 4 with a 20-byte header; TTL 64, protocol 17 (UDP), checksum left 0; a
    // 20-byte payload gives total length 48 and UDP length 28.
    buffer.put(0x45).put(0).putShort((28 + payload.size).toShort()).putInt(0).put(64).put(17).putShort(0)
    buffer.put(InetAddress.getByName("10.111.222.1").address).put(InetAddress.getByName("10.111.222.2").address)
    buffer.putShort(sourcePort.toShort()).putShort(53).putShort((8 + payload.size).toShort()).putShort(0).put(payload)
    return buffer.array()
}
