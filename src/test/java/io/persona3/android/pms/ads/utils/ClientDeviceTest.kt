/*
 * Checks three parts of ClientDevice. It parses the WebView default user agent into browser, OS
 * and device type, and reads the orientation from the configuration. Its device lookup must report
 * through the callback even when the IP lookup fails, and must leave no Volley threads behind.
 * Tests that need the IP lookup start AdServerStandIn, and one test stops it; a later start brings
 * it back.
 */
package io.persona3.android.pms.ads.utils

import android.app.Application
import android.content.res.Configuration
import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import io.persona3.android.pms.ads.idleUntil
import io.persona3.android.pms.ads.models.DeviceMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowWebSettings
import stubs.AdServerStandIn

@RunWith(RobolectricTestRunner::class)
class ClientDeviceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun browserInfoFromUserAgents() {
        val expected = mapOf(
            "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
                to listOf("Google Chrome", "Android", "Mobile"),
            "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1"
                to listOf("Apple Safari", "iOS", "Mobile"),
            "Mozilla/5.0 (Android 13; Tablet; rv:120.0) Gecko/120.0 Firefox/120.0"
                to listOf("Mozilla Firefox", "Android", "Tablet"),
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15"
                to listOf("Apple Safari", "Macintosh", "Desktop"),
            "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0"
                to listOf("Mozilla Firefox", "Linux", "Desktop"),
            "curl/8.5.0" to listOf("", "", "Desktop")
        )
        for ((userAgent, info) in expected) {
            // Robolectric's shadow makes WebSettings.getDefaultUserAgent return this agent, and
            // the assertion message names the agent of any failing case. The curl agent, with no
            // known browser or OS, must give empty strings and Desktop.
            ShadowWebSettings.setDefaultUserAgent(userAgent)
            val actual = ClientDevice.getBrowserInfo(app)
            assertEquals(userAgent, info, listOf(actual.getBrowser(), actual.getOs(), actual.getDeviceType()))
        }
    }

    @Test
    fun orientationOtherThanPortrait() {
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals("landscape", ClientDevice.getDeviceOrientation(app))
        // Setting the field directly gives an orientation that is neither portrait nor landscape.
        app.resources.configuration.orientation = Configuration.ORIENTATION_UNDEFINED
        assertEquals("unknown", ClientDevice.getDeviceOrientation(app))
    }

    @Test
    fun ipLookupLeavesNoVolleyThreadsRunning() {
        AdServerStandIn.start()
        // NetworkDispatcher and CacheDispatcher are Volley's queue threads, and threads already
        // running are left out.
        val volleyThreads = { Thread.getAllStackTraces().keys.filter { it is NetworkDispatcher || it is CacheDispatcher } }
        val before = volleyThreads()
        var metadata: DeviceMetadata? = null
        ClientDevice.getDeviceInfo(app) { metadata = it }
        idleUntil { metadata != null }
        (volleyThreads() - before).forEach { it.join(2000) }
        assertEquals(emptyList<Thread>(), volleyThreads() - before)
    }

    @Test
    fun failedIpLookupStillGivesDetails() {
        // Nothing answers the lookup's address.
        AdServerStandIn.stop()
        var metadata: DeviceMetadata? = null
        ClientDevice.getDeviceInfo(app) { metadata = it }
        idleUntil { metadata != null }
        // The callback must still come, with a null IP address and the other details filled in.
        assertNull(metadata!!.getIpAddress())
        assertEquals("mobile", metadata!!.getDevicePlatform())
    }
}
