package com.deatrg.dnsfilter.service

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.deatrg.dnsfilter.R
import com.deatrg.dnsfilter.ServiceLocator
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.supervisorScope
import unnamed.DnsCache
import unnamed.DnsFilterCoroutine
import unnamed.SuspendContinuation
import unnamed.TunnelStandIn
import unnamed.call
import unnamed.callSuspend

/**
 * The local VPN: a virtual DNS server routed into the tunnel. Each query read from the tunnel is
 * answered NXDOMAIN when its name is blocked, and otherwise through DnsCache and the upstream servers.
 */
class DnsVpnService : VpnService() {
    private var scope: CoroutineScope? = null
    private var tunnel: ParcelFileDescriptor? = null
    private var standIn: TunnelStandIn? = null
    private lateinit var input: InputStream
    private lateinit var output: OutputStream
    private lateinit var cache: DnsCache

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ServiceLocator.init(this)
        if (intent?.action == ACTION_STOP) {
            stop()
            stopSelf()
            return START_NOT_STICKY
        }
        if (scope == null) start()
        return START_STICKY
    }

    private fun start() {
        val descriptor = Builder()
            .setSession(getString(R.string.app_name))
            .addAddress(InetAddress.getByName(TUNNEL_ADDRESS), 32)
            .addDnsServer(InetAddress.getByName(DNS_ADDRESS))
            .addRoute(InetAddress.getByName(DNS_ADDRESS), 32)
            .establish()
        tunnel = descriptor
        if (descriptor != null) {
            input = FileInputStream(descriptor.fileDescriptor)
            output = FileOutputStream(descriptor.fileDescriptor)
        } else {
            val pipe = TunnelStandIn.open()
            standIn = pipe
            input = pipe.input
            output = pipe.output
        }
        // Without a real tunnel, nothing routes upstream sockets into it.
        cache = DnsCache { socket -> descriptor == null || protect(socket) }
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob()).also {
            it.launch { DnsFilterCoroutine(this@DnsVpnService, null, 5).call(null) }
        }
        running.value = true
    }

    private fun stop() {
        val current = scope ?: return
        scope = null
        current.cancel()
        cache.scope.cancel()
        standIn?.close()
        tunnel?.close()
        running.value = false
    }

    override fun onRevoke() {
        stop()
        stopSelf()
    }

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }

    fun runDnsLoop(continuation: SuspendContinuation): Any? = callSuspend(continuation) {
        supervisorScope {
            val buffer = ByteArray(32767)
            while (isActive) {
                val length = runInterruptible { input.read(buffer) }
                if (length < 0) break
                val packet = buffer.copyOf(length)
                launch { answer(packet) }
            }
        }
    }

    private suspend fun answer(packet: ByteArray) {
        val query = DnsPackets.parse(packet) ?: return
        val stats = ServiceLocator.provideStatsTracker()
        val start = System.currentTimeMillis()
        stats.queryCount.incrementAndGet()
        val reply = if (ServiceLocator.provideBlocklistManager().isBlocked(query.name)) {
            stats.blockedCount.incrementAndGet()
            DnsPackets.errorReply(query, DnsPackets.RCODE_NXDOMAIN)
        } else {
            stats.allowedCount.incrementAndGet()
            val servers = ServiceLocator.providePreferencesManager().servers()
            val dns = query.dns
            cache.resolve(query.name, servers, dns, 0, dns.size, dns.size, DnsPackets.fnvHash(dns), TIMEOUT_MS).data
                ?: DnsPackets.errorReply(query, DnsPackets.RCODE_SERVFAIL)
        }
        stats.totalResponseTime.addAndGet(System.currentTimeMillis() - start)
        stats.responseCount.incrementAndGet()
        val answer = DnsPackets.replyPacket(query, reply)
        synchronized(output) { output.write(answer) }
        scope?.launch { DnsFilterCoroutine(stats, null, 12).call(null) }
    }

    companion object {
        const val ACTION_START = "com.deatrg.dnsfilter.action.START"
        const val ACTION_STOP = "com.deatrg.dnsfilter.action.STOP"
        const val TUNNEL_ADDRESS = "10.111.222.1"
        const val DNS_ADDRESS = "10.111.222.2"
        const val TIMEOUT_MS = 3000L

        /** Whether protection is on. */
        val running = MutableStateFlow(false)
    }
}
