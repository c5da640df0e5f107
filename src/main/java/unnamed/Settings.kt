/*
 * Persists the app settings in a preferences DataStore file under filesDir. Servers are stored as
 * newline-joined text; each filter list is one tab-separated id, name and url line. Readers take
 * the first snapshot and fall back to the encoded defaults when a key is absent, while setters
 * rewrite one key through edit. PreferenceEditTask is a hand-written edit body that fills one
 * unset key with its default.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.preferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import com.deatrg.dnsfilter.domain.model.FilterList
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first

/** A DataStore of preferences whose update step can be called by hand. */
class PreferencesStore(val delegate: DataStore<Preferences>) {
    /** The transform edits the stored preferences; its result is stored frozen (StateCopyTask mode 0). */
    fun updateData(transform: SuspendAction, continuation: SuspendContinuation): Any? =
        callSuspend(continuation) { delegate.updateData { StateCopyTask(transform, null, 0).call(it) as Preferences } }
}

/** The app's settings: the upstream DNS servers and the filter lists, in the app's files folder. */
class PreferencesManager(context: Context) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope the DataStore is given.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    val dataStore = PreferencesStore(
        PreferenceDataStoreFactory.create(scope = scope) { File(context.filesDir, "settings.preferences_pb") }
    )

    /**
     * Replaces the whole stored preferences with this snapshot, dropping any key it lacks.
     */
    fun write(preferences: Preferences, continuation: SuspendContinuation): Any? =
        callSuspend(continuation) { dataStore.delegate.updateData { preferences } }

    /**
     * A missing key decodes the defaults; a stored empty string gives an empty list.
     */
    suspend fun servers(): List<String> = decodeServers(dataStore.delegate.data.first()[SERVERS] ?: encodeServers(DEFAULT_SERVERS))

    suspend fun filterLists(): List<FilterList> =
        decodeLists(dataStore.delegate.data.first()[FILTER_LISTS] ?: encodeLists(DEFAULT_FILTER_LISTS))

    suspend fun setServers(servers: List<String>) {
        // edit reads, changes and writes atomically, leaving other keys untouched.
        dataStore.delegate.edit { it[SERVERS] = encodeServers(servers) }
    }

    suspend fun setFilterLists(lists: List<FilterList>) {
        dataStore.delegate.edit { it[FILTER_LISTS] = encodeLists(lists) }
    }

    companion object {
        val SERVERS = stringPreferencesKey("upstream_servers")
        val FILTER_LISTS = stringPreferencesKey("filter_lists")

        /** Public resolvers: Cloudflare, Google and Quad9. */
        val DEFAULT_SERVERS = listOf("1.1.1.1", "8.8.8.8", "9.9.9.9")

        val DEFAULT_FILTER_LISTS = listOf(
            FilterList("stevenblack", "StevenBlack unified hosts", "https://raw.githubusercontent.com/StevenBlack/hosts/master/hosts"),
            FilterList("adguard-dns", "AdGuard DNS filter", "https://adguardteam.github.io/AdGuardSDNSFilter/Filters/filter.txt")
        )

        private fun encodeServers(servers: List<String>) = servers.joinToString("\n")

        private fun decodeServers(text: String) = text.lines().filter { it.isNotBlank() }

        /**
         * No id, name or url may hold a tab or newline; on decode a line with fewer than three
         * fields throws.
         */
        private fun encodeLists(lists: List<FilterList>) = lists.joinToString("\n") { "${it.id}\t${it.name}\t${it.url}" }

        private fun decodeLists(text: String) =
            text.lines().filter { it.isNotBlank() }.map { line -> line.split('\t').let { FilterList(it[0], it[1], it[2]) } }

        fun defaults(): Preferences =
            preferencesOf(SERVERS to encodeServers(DEFAULT_SERVERS), FILTER_LISTS to encodeLists(DEFAULT_FILTER_LISTS))
    }
}

/** The edit blocks of body 2: mode 1 stores the default servers and mode 0 the default filter lists, each where none is set. */
class PreferenceEditTask(
    private val manager: PreferencesManager,
    completion: SuspendContinuation?,
    private val mode: Int
) : SuspendLambdaBase(2, completion), SuspendAction {
    private var preferences: MutablePreferences? = null

    /**
     * Copies itself with the preferences bound, then runs the body at once with Unit, as it never
     * suspends.
     */
    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(completion as SuspendContinuation?, value) as PreferenceEditTask).invokeSuspend(UnitValue.INSTANCE)

    override fun create(completion: SuspendContinuation?, value: Any?): SuspendContinuation =
        PreferenceEditTask(manager, completion, mode).also { it.preferences = value as MutablePreferences }

    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        // Set only by create, so a task built otherwise fails here.
        val edited = preferences!!
        // Mode 1 picks the servers key; any other mode picks the filter lists.
        val key = if (mode == 1) PreferencesManager.SERVERS else PreferencesManager.FILTER_LISTS
        // An already set key is left as it is.
        if (edited[key] == null) {
            edited[key] = PreferencesManager.defaults()[key]!!
        }
        return UnitValue.INSTANCE
    }
}

class PreferencesRepository(@JvmField val manager: PreferencesManager)

class PreferencesOwner(@JvmField val repository: PreferencesRepository)
