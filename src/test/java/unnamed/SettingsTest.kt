package unnamed

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.preferencesOf
import com.deatrg.dnsfilter.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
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
        assertEquals(loopback, manager.servers())
        DnsFilterCoroutine(PreferencesOwner(PreferencesRepository(manager)), null, 4).call(null)
        assertEquals(PreferencesManager.DEFAULT_SERVERS, manager.servers())
        assertEquals(PreferencesManager.DEFAULT_FILTER_LISTS, manager.filterLists())
    }

    @Test
    fun startupEditsStoreDefaultServersThenDefaultListsWhereNoneIsSet(): Unit = runBlocking {
        val stored = ArrayList<Preferences>()
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch { manager.dataStore.delegate.data.collect { stored.add(it) } }
        DnsFilterCoroutine(2, null, 2).call(null)
        watcher.cancel()
        val servers = PreferencesManager.SERVERS to PreferencesManager.encodeServers(PreferencesManager.DEFAULT_SERVERS)
        assertEquals(listOf(preferencesOf(), preferencesOf(servers), PreferencesManager.defaults()), stored)

        manager.setServers(loopback)
        DnsFilterCoroutine(2, null, 2).call(null)
        assertEquals(loopback, manager.servers())
    }

    @Test
    fun editRunsOnACopyAndTheUpdateStepFreezesIt(): Unit = runBlocking {
        val receiver = preferencesOf()
        val edit = StateCopyTask(PreferenceEditTask(manager, null, 0), null, 1)
        val copy = edit.call(receiver) as MutablePreferences
        assertNull(receiver[PreferencesManager.FILTER_LISTS])
        assertEquals(PreferencesManager.defaults()[PreferencesManager.FILTER_LISTS], copy[PreferencesManager.FILTER_LISTS])

        val frozen = StateCopyTask(edit, null, 0).call(receiver) as MutablePreferences
        assertThrows(IllegalStateException::class.java) { frozen[PreferencesManager.SERVERS] = "" }
    }
}
