/*
 * Tests preference handling: the servers and filter lists PreferencesManager stores, the resets
 * and startup defaults run through DnsFilterCoroutine, and the edit step that works on a copy of
 * the preferences. The manager comes from ServiceLocator initialised with the Robolectric
 * application, and a second PreferencesManager on that application reads what the first stored.
 */
package unnamed

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.preferencesOf
import com.deatrg.dnsfilter.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val manager = ServiceLocator.run {
        init(RuntimeEnvironment.getApplication())
        providePreferencesManager()
    }
    private val loopback = listOf("127.0.0.1:5353")

    @Test
    fun changedServersAreResetToTheDefaults(): Unit = runBlocking {
        manager.setServers(loopback)
        // Ends the first manager's scope before a second manager opens the same store, so only one
        // is active on it at a time.
        manager.scope.coroutineContext.job.cancelAndJoin()
        val restarted = PreferencesManager(RuntimeEnvironment.getApplication())
        assertEquals(loopback, restarted.servers())
        // DnsFilterCoroutine with 4 over the restarted manager must put servers and filter lists
        // back to the defaults.
        DnsFilterCoroutine(PreferencesOwner(PreferencesRepository(restarted)), null, 4).call(null)
        assertEquals(PreferencesManager.DEFAULT_SERVERS, restarted.servers())
        assertEquals(PreferencesManager.DEFAULT_FILTER_LISTS, restarted.filterLists())
    }

    @Test
    fun startupEditsStoreDefaultServersThenDefaultListsWhereNoneIsSet(): Unit = runBlocking {
        val stored = ArrayList<Preferences>()
        // Unconfined, so collection starts inside launch and each state it receives is recorded.
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch { manager.dataStore.delegate.data.collect { stored.add(it) } }
        DnsFilterCoroutine(2, null, 2).call(null)
        // Waits up to five seconds, polling every 10 ms, for the latest state to equal the
        // defaults.
        withTimeout(5000) { while (stored.last() != PreferencesManager.defaults()) delay(10) }
        watcher.cancel()
        // The servers are stored first: no state ever holds the lists without them.
        assertEquals(emptyList<Preferences>(), stored.filter { it[PreferencesManager.FILTER_LISTS] != null && it[PreferencesManager.SERVERS] == null })

        // With servers already set, the startup edits leave them as they are.
        manager.setServers(loopback)
        DnsFilterCoroutine(2, null, 2).call(null)
        assertEquals(loopback, manager.servers())
    }

    @Test
    fun editRunsOnACopyAndTheUpdateStepFreezesIt(): Unit = runBlocking {
        val receiver = preferencesOf()
        // Per the checks, the wrapped edit returns a mutable copy holding the default filter lists
        // and leaves the receiver untouched.
        val edit = StateCopyTask(PreferenceEditTask(manager, null, 0), null, 1)
        val copy = edit.call(receiver) as MutablePreferences
        assertNull(receiver[PreferencesManager.FILTER_LISTS])
        assertEquals(PreferencesManager.defaults()[PreferencesManager.FILTER_LISTS], copy[PreferencesManager.FILTER_LISTS])

        val frozen = StateCopyTask(edit, null, 0).call(receiver) as MutablePreferences
        // MutablePreferences throws IllegalStateException once frozen, which shows the outer step
        // froze the copy.
        assertThrows(IllegalStateException::class.java) { frozen[PreferencesManager.SERVERS] = "" }
    }
}
