package io.persona3.android.pms.ads.utils

import android.app.Application
import android.content.res.Configuration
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

    private fun browserInfo(userAgent: String): List<String?> {
        ShadowWebSettings.setDefaultUserAgent(userAgent)
        val info = ClientDevice.getBrowserInfo(app)
        return listOf(info.getBrowser(), info.getOs(), info.getDeviceType())
    }

    @Test
    fun browserInfoFromUserAgents() {
        assertEquals(
            listOf("Google Chrome", "Android", "Mobile"),
            browserInfo("Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
        )
        assertEquals(
            listOf("Apple Safari", "iOS", "Mobile"),
            browserInfo("Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1")
        )
        assertEquals(
            listOf("Mozilla Firefox", "Android", "Tablet"),
            browserInfo("Mozilla/5.0 (Android 13; Tablet; rv:120.0) Gecko/120.0 Firefox/120.0")
        )
        assertEquals(
            listOf("Apple Safari", "Macintosh", "Desktop"),
            browserInfo("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15")
        )
        assertEquals(
            listOf("Mozilla Firefox", "Linux", "Desktop"),
            browserInfo("Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0")
        )
        assertEquals(listOf("", "", "Desktop"), browserInfo("curl/8.5.0"))
    }

    @Test
    fun orientationOtherThanPortrait() {
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals("landscape", ClientDevice.getDeviceOrientation(app))
        app.resources.configuration.orientation = Configuration.ORIENTATION_UNDEFINED
        assertEquals("unknown", ClientDevice.getDeviceOrientation(app))
    }

    @Test
    fun failedIpLookupStillGivesDetails() {
        // Nothing answers the lookup's address.
        AdServerStandIn.stop()
        var metadata: DeviceMetadata? = null
        ClientDevice.getDeviceInfo(app) { metadata = it }
        idleUntil { metadata != null }
        assertNull(metadata!!.getIpAddress())
        assertEquals("mobile", metadata!!.getDevicePlatform())
    }
}
