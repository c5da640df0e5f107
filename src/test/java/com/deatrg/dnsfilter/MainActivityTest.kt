/*
 * Drives MainActivity through one start and stop against a local filter-list server that serves a
 * single hosts line. The test seeds the preferences with that list and waits for the first
 * blocklist version. It checks the inactive card and the light system bars, then grants VPN
 * consent and starts the service. Finally it checks the active card, a single download and the
 * stopping title.
 */
package com.deatrg.dnsfilter

import android.app.Activity
import android.view.WindowInsetsController
import com.deatrg.dnsfilter.domain.model.FilterList
import com.deatrg.dnsfilter.service.DnsVpnService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import unnamed.FilterListServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val lists = FilterListServer().apply { files["/ads.txt"] = "0.0.0.0 ads.example\n" }
    private var service: ServiceController<DnsVpnService>? = null

    @After
    fun stop() {
        // The service is null when the test failed before starting it, so the stop is skipped and
        // only the server is closed.
        service?.withIntent(android.content.Intent(DnsVpnService.ACTION_STOP))?.startCommand(0, 2)
        lists.close()
    }

    @Test
    fun opensInactiveAndItsButtonDownloadsTheBlocklistThenStartsProtection() {
        ServiceLocator.init(RuntimeEnvironment.getApplication())
        runBlocking { ServiceLocator.providePreferencesManager().setFilterLists(listOf(FilterList("ads", "Ads", lists.url("/ads.txt")))) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting for a version above zero means the blocklist loaded while the Activity opened,
        // before any button press.
        awaitMain { ServiceLocator.provideBlocklistManager().versionState.value > 0 }
        assertEquals(listOf("Protection inactive", "Tap to enable; the blocklist downloads first", "Start protection"), cardTexts(activity))
        // Only the two light-bar bits are compared, so other appearance flags set on the window do
        // not affect the check.
        val lightBars = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        assertEquals(lightBars, activity.window.insetsController!!.systemBarsAppearance and lightBars)

        cardButton(activity).performClick()
        // The press asked for VPN consent through an activity started for result; answering
        // RESULT_OK grants it, which lets the Activity request the service.
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        service = startRequestedService()
        // A single request in total: starting protection did not fetch the list again after the
        // load awaited above.
        assertEquals(1, lists.requests.get())
        assertEquals(listOf("Protection active", "DNS filtering is enabled", "Stop protection"), cardTexts(activity))

        cardButton(activity).performClick()
        // The title changes as soon as the stop press is handled, before the service has finished
        // stopping.
        assertEquals("Stopping…", cardTexts(activity).first())
    }
}
