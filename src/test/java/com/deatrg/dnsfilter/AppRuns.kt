/*
 * Helpers shared by the Robolectric tests of the main screen. They walk the Activity's content
 * view to read the status card's texts and find its single button. They pump the main looper until
 * a condition holds. They also take the system's part in starting DnsVpnService. Call
 * startRequestedService only after the Activity has been asked to start the service, for example
 * after its consent result: it waits for that start intent, builds the service from it, and
 * returns once DnsVpnService.running is true.
 */
package com.deatrg.dnsfilter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.deatrg.dnsfilter.service.DnsVpnService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Every TextView under the view, buttons included, depth first. */
fun textViews(view: View): List<TextView> = when (view) {
    is TextView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else -> emptyList()
}

/** The card's title, subtitle and button word. */
fun cardTexts(activity: Activity): List<String> =
    textViews(activity.findViewById<View>(android.R.id.content)!!).map { it.text.toString() }

/**
 * single() throws if the card shows no button or more than one, so the card must hold exactly one.
 */
fun cardButton(activity: Activity): Button = textViews(activity.findViewById<View>(android.R.id.content)!!).filterIsInstance<Button>().single()

/** Runs the main looper until the condition holds, for at most ten seconds. */
fun awaitMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // The ten-second limit is checked before each round, so a condition that never holds fails
        // with "timed out" instead of hanging the test.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Idling runs the tasks queued on the main looper; background work that posts its results
        // there only becomes visible after this.
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives background threads time to post their next result before the
        // condition is checked again.
        Thread.sleep(10)
    }
}

/** Starts the service the Activity asked for, as Android would, and waits for the card to show it. */
fun startRequestedService(): ServiceController<DnsVpnService> {
    var intent: android.content.Intent? = null
    awaitMain {
        // The captured variable keeps the intent once one appears, so the service below is built
        // from exactly what the Activity asked to start.
        intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        intent != null
    }
    // startCommand runs with start id 1, and the tests later send ACTION_STOP with id 2.
    val service = Robolectric.buildService(DnsVpnService::class.java, intent).create().startCommand(0, 1)
    awaitMain { DnsVpnService.running.value }
    return service
}
