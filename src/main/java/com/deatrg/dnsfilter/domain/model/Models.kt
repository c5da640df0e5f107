package com.deatrg.dnsfilter.domain.model

/** An upstream DNS server. */
data class DnsServer(val address: String, val port: Int = 53) {
    companion object {
        /** "host" or "host:port"; an IPv6 address takes port 53. */
        @JvmStatic
        fun parse(spec: String): DnsServer {
            val colon = spec.indexOf(':')
            return if (colon > 0 && colon == spec.lastIndexOf(':')) {
                DnsServer(spec.substring(0, colon), spec.substring(colon + 1).toInt())
            } else {
                DnsServer(spec)
            }
        }
    }
}

/** A downloadable filter list. */
data class FilterList(val id: String, val name: String, val url: String)

data class DnsStatistics(val queries: Long, val blocked: Long, val allowed: Long, val averageMs: Long)
