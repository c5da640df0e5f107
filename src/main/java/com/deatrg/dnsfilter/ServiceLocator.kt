package com.deatrg.dnsfilter

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.BlocklistManager
import unnamed.DnsFilterCoroutine
import unnamed.DnsStatsTracker
import unnamed.PreferencesManager
import unnamed.call

/** One instance of each of the app's managers, made from the application context. */
object ServiceLocator {
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var context: Context? = null
    private var preferencesManager: PreferencesManager? = null
    private var blocklistManager: BlocklistManager? = null
    private var statsTracker: DnsStatsTracker? = null

    /** On a new application, forgets the last one's instances. */
    @Synchronized
    fun init(context: Context) {
        val application = context.applicationContext
        if (this.context === application) return
        this.context = application
        preferencesManager?.scope?.cancel()
        preferencesManager = null
        blocklistManager = null
        statsTracker = null
    }

    @Synchronized
    fun providePreferencesManager(): PreferencesManager =
        preferencesManager ?: PreferencesManager(context!!).also { preferencesManager = it }

    /** Made on first use, when the cached blocklists start loading (body 6). */
    @Synchronized
    fun provideBlocklistManager(): BlocklistManager =
        blocklistManager ?: BlocklistManager(context!!, providePreferencesManager()).also { manager ->
            blocklistManager = manager
            scope.launch { DnsFilterCoroutine(manager, null, 6).call(null) }
        }

    @Synchronized
    fun provideStatsTracker(): DnsStatsTracker = statsTracker ?: DnsStatsTracker().also { statsTracker = it }
}
