/*
 * Checks that VolleyClient sends its GET and POST requests with the API key PersonaAdSDK read from
 * the manifest, whatever x-api-key the caller passes. The caller's x-request-id must go through
 * unchanged.
 */
package io.persona3.android.pms.ads.services

import android.app.Application
import io.persona3.android.pms.ads.PersonaAdSDK
import io.persona3.android.pms.ads.idleUntil
import io.persona3.android.pms.ads.setManifestMetaData
import io.persona3.android.pms.ads.utils.Util
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AdServerStandIn

@RunWith(RobolectricTestRunner::class)
class VolleyClientTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun sdkApiKeyReplacesCallersKey() {
        AdServerStandIn.start()
        // The server may still run from an earlier test, so its record is cleared for the size
        // check below.
        AdServerStandIn.received.clear()
        setManifestMetaData("sdk-key", "production")
        PersonaAdSDK.initialize(app)
        val headers = mapOf("x-api-key" to "caller-key", "x-request-id" to "caller-request")

        val client = VolleyClient(app)
        // Both callbacks are empty, because the test only reads what the server recorded.
        client.get(Util.getAdServerUrl() + "/creatives?placementId=example-banner", headers, {}, {})
        client.post(Util.getAdEventsServerUrl() + "/events/ad/click", JSONObject(), headers, {}, {})
        idleUntil { AdServerStandIn.received.size == 2 }
        assertEquals(setOf("GET", "POST"), AdServerStandIn.received.map { it.method }.toSet())
        assertEquals(setOf("sdk-key"), AdServerStandIn.received.map { it.apiKey }.toSet())
        assertEquals(setOf("caller-request"), AdServerStandIn.received.map { it.requestId }.toSet())
    }
}
