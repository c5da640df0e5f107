package com.deatrg.dnsfilter.service

import unnamed.DnsCache

/** A DNS query read from the tunnel: its IPv4/UDP packet, the DNS message, and its first question. */
class DnsQuery(val packet: ByteArray, val dns: ByteArray, val name: String, val questionEnd: Int)

/** IPv4/UDP packets of DNS queries in, answers out. */
object DnsPackets {
    const val RCODE_SERVFAIL = 2
    const val RCODE_NXDOMAIN = 3

    /** The query of an IPv4 UDP packet to port 53, or null for any other or malformed packet. */
    fun parse(packet: ByteArray): DnsQuery? {
        if (packet.size < 20 || (packet[0].toInt() and 0xFF) shr 4 != 4 || packet[9].toInt() != 17) return null
        val headerLength = (packet[0].toInt() and 0x0F) * 4
        val end = minOf(DnsCache.readUnsignedShort(packet, 2), packet.size)
        if (headerLength < 20 || end < headerLength + 8 + 12 || DnsCache.readUnsignedShort(packet, headerLength + 2) != 53) return null
        val dns = packet.copyOfRange(headerLength + 8, end)
        if (DnsCache.readUnsignedShort(dns, 4) == 0) return null
        val name = StringBuilder()
        var offset = 12
        while (true) {
            if (offset >= dns.size) return null
            val length = dns[offset].toInt() and 0xFF
            if (length == 0) break
            if (length > 63 || offset + 1 + length > dns.size) return null
            if (name.isNotEmpty()) name.append('.')
            name.append(String(dns, offset + 1, length, Charsets.US_ASCII))
            offset += length + 1
        }
        if (offset + 5 > dns.size) return null
        return DnsQuery(packet, dns, name.toString().lowercase(), offset + 5)
    }

    /** The request's header and question answered with no records and the given response code. */
    fun errorReply(query: DnsQuery, rcode: Int): ByteArray {
        val reply = query.dns.copyOf(query.questionEnd)
        reply[2] = (reply[2].toInt() or 0x80).toByte()
        reply[3] = (0x80 or rcode).toByte()
        reply[4] = 0
        reply[5] = 1
        reply.fill(0, 6, 12)
        return reply
    }

    /** FNV-1a over the message without its id and RD bit, so the same question shares one cache entry. */
    fun fnvHash(dns: ByteArray): Int {
        var hash = 0x811C9DC5.toInt()
        for (i in 2 until dns.size) {
            hash = (hash xor (dns[i].toInt() and if (i == 2) 0xFE else 0xFF)) * 0x01000193
        }
        return hash
    }

    /** The answer as a UDP packet from the address the query went to, back to the asker. */
    fun replyPacket(query: DnsQuery, dns: ByteArray): ByteArray {
        val request = query.packet
        val requestHeader = (request[0].toInt() and 0x0F) * 4
        val packet = ByteArray(28 + dns.size)
        packet[0] = 0x45
        writeShort(packet, 2, packet.size)
        packet[8] = 64
        packet[9] = 17
        request.copyInto(packet, 12, 16, 20)
        request.copyInto(packet, 16, 12, 16)
        writeShort(packet, 10, checksum(packet, 0, 20, 0))
        request.copyInto(packet, 20, requestHeader + 2, requestHeader + 4)
        request.copyInto(packet, 22, requestHeader, requestHeader + 2)
        writeShort(packet, 24, 8 + dns.size)
        dns.copyInto(packet, 28)
        val pseudoHeader = checksumSum(packet, 12, 20, 17 + 8 + dns.size)
        writeShort(packet, 26, checksum(packet, 20, packet.size, pseudoHeader).let { if (it == 0) 0xFFFF else it })
        return packet
    }

    private fun checksumSum(data: ByteArray, from: Int, to: Int, initial: Int): Int {
        var sum = initial
        var i = from
        while (i < to) {
            sum += (data[i].toInt() and 0xFF) shl 8
            if (i + 1 < to) sum += data[i + 1].toInt() and 0xFF
            i += 2
        }
        return sum
    }

    /** The Internet checksum of data[from, to), starting from a partial sum. */
    fun checksum(data: ByteArray, from: Int, to: Int, initial: Int): Int {
        var sum = checksumSum(data, from, to, initial)
        while (sum shr 16 != 0) sum = (sum and 0xFFFF) + (sum shr 16)
        return sum.inv() and 0xFFFF
    }

    private fun writeShort(data: ByteArray, offset: Int, value: Int) {
        data[offset] = (value shr 8).toByte()
        data[offset + 1] = value.toByte()
    }
}
