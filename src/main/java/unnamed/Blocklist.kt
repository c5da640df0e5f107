package unnamed

import android.content.Context
import com.deatrg.dnsfilter.domain.model.FilterList
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Properties
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** The blocked domains, from the filter lists of the settings, and what the app shows of them. */
class BlocklistManager(context: Context, private val preferences: PreferencesManager) {
    val cache = FilterListCache(File(context.filesDir, "filter_lists"))

    val filterLists: List<FilterList>
        get() = runBlocking { preferences.filterLists() }

    /** Setting it brings the wildcard entries collected with it into force. */
    @Volatile
    var blockedDomains: Set<String> = emptySet()
        set(value) = synchronized(this) {
            field = value
            // A load collects for the next set; a refresh for the set that it merged into.
            wildcardDomains = if (collectingInto == null || collectingInto === value) collectedWildcards else emptySet()
            collect(null, emptyList())
        }

    /** The domains whose subdomains are blocked, from the "*." entries of the latest refresh or load. */
    @Volatile
    var wildcardDomains: Set<String> = emptySet()
        private set

    /** The "*." entries of the refresh or load under way, and the set that a refresh merges into. */
    private var collectedWildcards: MutableSet<String> = HashSet()
    private var collectingInto: Set<String>? = null

    val version = AtomicInteger()
    val versionState = MutableStateFlow(0)
    val domainCountState = MutableStateFlow(0)
    val loadedState = MutableStateFlow(false)
    val refreshing = MutableStateFlow(false)
    val progress = MutableStateFlow<ValuePair?>(null)

    /** Adds a list's exact domains to the set; wildcard entries are collected for that set instead. */
    fun merge(domains: Collection<String>, into: MutableSet<String>) = synchronized(this) {
        if (into !== collectingInto) collect(into, emptyList())
        for (domain in domains) {
            if (!collectWildcard(domain)) into.add(domain)
        }
    }

    /** Starts a new collection of wildcard entries, from the given domains. */
    private fun collect(into: Set<String>?, domains: Collection<String>) {
        collectingInto = into
        collectedWildcards = HashSet()
        domains.forEach(::collectWildcard)
    }

    private fun collectWildcard(domain: String): Boolean {
        if (!StringUtils.startsWith(domain, "*")) return false
        collectedWildcards.add(domain.removePrefix("*").removePrefix("."))
        return true
    }

    /** An exact name of the blocklist, or a name under a wildcard entry. */
    fun isBlocked(name: String): Boolean {
        if (name in blockedDomains) return true
        var dot = name.indexOf('.')
        while (dot >= 0) {
            if (name.substring(dot + 1) in wildcardDomains) return true
            dot = name.indexOf('.', dot + 1)
        }
        return false
    }

    companion object {
        /** Every cached list, by list; lists with no cached copy are left out. */
        @JvmStatic
        fun loadDomains(manager: BlocklistManager, lists: List<FilterList>, continuation: SuspendContinuation): Any? =
            callSuspend(continuation) {
                withContext(Dispatchers.IO) {
                    val loaded = lists.mapNotNull { list -> FilterCacheLoader(manager.cache, list).load()?.let { list to it } }.toMap()
                    synchronized(manager) { manager.collect(null, loaded.values.flatten()) }
                    loaded
                }
            }
    }
}

class FilterCacheEntry(val timestamp: Long)

/** Downloaded lists, one file of domains each, and when each URL was last fetched. */
class FilterListCache(private val directory: File) {
    val lock = Any()
    private val index = File(directory, "index.properties")

    fun fileFor(id: String) = File(directory, "$id.txt")

    private fun timestamps() = Properties().apply { if (index.exists()) index.inputStream().use { load(it) } }

    fun entries(): Map<String, FilterCacheEntry> {
        val properties = timestamps()
        return properties.stringPropertyNames().associateWith { FilterCacheEntry(properties.getProperty(it).toLong()) }
    }

    fun store(list: FilterList, domains: Collection<String>) = synchronized(lock) {
        directory.mkdirs()
        fileFor(list.id).writeText(domains.joinToString("\n"))
        val properties = timestamps()
        properties.setProperty(list.url, System.currentTimeMillis().toString())
        index.outputStream().use { properties.store(it, null) }
    }
}

class FilterCacheLoader(private val cache: FilterListCache, private val list: FilterList) {
    fun load(): Set<String>? = try {
        synchronized(cache.lock) { cache.fileFor(list.id).readLines() }.filter { it.isNotBlank() }.toSet()
    } catch (e: IOException) {
        null
    }
}

/** Downloads a list, parses it and caches it; null on any failure. */
class FilterListFetcher(private val list: FilterList, private val manager: BlocklistManager) {
    fun fetch(): Set<String>? = try {
        val connection = URL(list.url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                null
            } else {
                val domains = connection.inputStream.bufferedReader().useLines { lines -> lines.mapNotNull(::parseLine).toSet() }
                manager.cache.store(list, domains)
                domains
            }
        } finally {
            connection.disconnect()
        }
    } catch (e: IOException) {
        null
    }

    companion object {
        private val DOMAIN = Regex("(\\*\\.)?[a-z0-9_-]+(\\.[a-z0-9_-]+)+")
        private val HOSTS_ADDRESSES = setOf("0.0.0.0", "127.0.0.1")

        /** A hosts line, an adblock "||name^" rule, a plain name or "*.name"; null for anything else. */
        @JvmStatic
        fun parseLine(line: String): String? {
            val text = line.trim().substringBefore(" #").substringBefore("\t#")
            if (text.isEmpty() || text.startsWith("#") || text.startsWith("!")) return null
            val parts = text.split(Regex("\\s+"))
            val name = when {
                text.startsWith("||") -> text.substring(2).substringBefore('^').substringBefore('$')
                parts.size == 2 && parts[0] in HOSTS_ADDRESSES -> parts[1]
                parts.size == 1 -> text
                else -> return null
            }.lowercase()
            return if (DOMAIN.matches(name) && name !in HOSTS_ADDRESSES) name else null
        }
    }
}

class ProgressCounter {
    var count = 0
}
