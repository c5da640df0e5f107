package com.deatrg.dnsfilter.domain.model

/** An upstream DNS server. */
data class DnsServer(val address: String, val port: Int = 53) {
    companion object {
        /** "host", "host:port", or "[v6-address]:port"; a bare IPv6 address takes port 53. */
        @JvmStatic
        fun parse(spec: String): DnsServer {
            val bracket = spec.indexOf(']')
            if (spec.startsWith("[") && bracket > 0) {
                val port = spec.substring(bracket + 1).removePrefix(":")
                return DnsServer(spec.substring(1, bracket), port.toIntOrNull() ?: 53)
            }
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
