/*
 * Runs ExampleActivity against AdServerStandIn, the HTTPS server in stubs that records every
 * request it gets. Each test launches the activity with a manifest environment and a placement. It
 * then pumps the main looper with idleUntil until the awaited images or event POSTs have arrived,
 * and checks what was fetched and posted. Events are told apart by their path under /events/ad/,
 * and a shared x-request-id ties together the events of one ad load.
 */
package io.persona3.android.pms.ads.example

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.webkit.WebSettings
import android.widget.ImageView
import com.squareup.picasso.PicassoProvider
import io.persona3.android.pms.ads.R
import io.persona3.android.pms.ads.idleFor
import io.persona3.android.pms.ads.idleUntil
import io.persona3.android.pms.ads.setManifestMetaData
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AdServerStandIn

/** The jobs of the SDK as the example host app runs them, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class ExampleHostAppTest {
    /**
     * The address ExampleActivity sets, which each production event body must echo.
     */
    private val wallet = "0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed"

    @Before
    fun startHost() {
        // Android creates the manifest's content providers when the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // start returns at once if the server still runs from an earlier test, so the record is
        // cleared to hold only this test's requests.
        AdServerStandIn.start()
        AdServerStandIn.received.clear()
    }

    /**
     * The meta-data goes in before the activity is built, since onCreate initialises the SDK from
     * it. A null placementId makes getStringExtra return null, so ExampleActivity uses
     * example-banner.
     */
    private fun launch(environment: String, placementId: String? = null): ExampleActivity {
        setManifestMetaData("example-key", environment)
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra(ExampleActivity.PLACEMENT_ID, placementId)
        return Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
    }

    private fun events(name: String) = AdServerStandIn.received.filter { it.path == "/events/ad/$name" }

    @Test
    fun productionLoadShowsCreativeAndPostsEvents() {
        val image = launch("production").findViewById<ImageView>(R.id.creative_image)
        val names = listOf("request", "request/complete", "load/complete")
        idleUntil { image.drawable != null && names.all { events(it).isNotEmpty() } }

        // AdServerStandIn draws each WxH.png at exactly W by H pixels, so a 320 by 50 bitmap means
        // the image kept the size named in its path.
        assertEquals(listOf(320, 50), listOf(image.layoutParams.width, image.layoutParams.height))
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        assertEquals(listOf(320, 50), listOf(bitmap.width, bitmap.height))
        val fetch = AdServerStandIn.received.single { it.path == "/creatives" }
        assertEquals("placementId=example-banner", fetch.query)
        assertEquals("example-key", fetch.apiKey)

        // single() also checks that each event was posted once, and all three must share one
        // x-request-id.
        val sent = names.map { events(it).single() }
        assertEquals(1, sent.map { it.requestId }.toSet().size)
        for (event in sent) {
            val body = JSONObject(event.body)
            assertEquals("example-key", event.apiKey)
            assertEquals("example-banner", body.getString("placementId"))
            assertEquals(wallet, body.getString("walletAddress"))
            assertEquals("reader@example.com", body.getString("userEmail"))
            assertEquals("mobile", body.getJSONObject("deviceMetadata").getString("devicePlatform"))
        }
        // Only the two events sent after the creative is fetched carry creativeId.
        assertEquals(listOf(false, true, true), sent.map { JSONObject(it.body).has("creativeId") })
        assertEquals("creative-banner-1", JSONObject(sent[2].body).getString("creativeId"))
    }

    @Test
    fun developmentShowsFallbackAndSendsNoEvents() {
        val activity = launch("development")
        val image = activity.findViewById<ImageView>(R.id.creative_image)
        // The test takes the click listener being set as the sign that the fallback is in place.
        idleUntil { image.hasOnClickListeners() }
        val fallback = AdServerStandIn.received.filter { it.host == "storage.googleapis.com" }
        assertEquals(listOf("/fallback-ad-inventory/320x50.png"), fallback.map { it.path })

        image.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.adnetwork.example", opened.dataString)
        // One second of real time lets any late event POST reach the server before the test checks
        // that none came.
        idleFor(1000)
        assertEquals(emptyList<String>(), AdServerStandIn.received.filter { it.method == "POST" }.map { it.path })
    }

    @Test
    fun emptyAdUnitIdSendsNothing() {
        // An empty placement must make no request at all, not even the IP lookup at /, which the
        // server would also record.
        launch("production", placementId = "")
        idleFor(1000)
        assertEquals(0, AdServerStandIn.received.size)
    }

    @Test
    fun adServerErrorPostsRequestFailed() {
        // The failure event carries the placement, plus the status and message the SDK reports for
        // the failed creative fetch.
        launch("production", placementId = "unknown-placement")
        idleUntil { events("request/fail").isNotEmpty() }
        val body = JSONObject(events("request/fail").single().body)
        assertEquals("unknown-placement", body.getString("placementId"))
        assertEquals(400, body.getInt("errorStatus"))
        assertEquals("Response not received", body.getString("errorMessage"))
    }

    @Test
    fun failedMediaImageShowsFallbackAndPostsLoadFailed() {
        // The creative's removed.png has no WxH size in its name, so the server answers 404 and
        // the SDK falls back to the 300x250 image.
        val image = launch("production", placementId = "missing-media").findViewById<ImageView>(R.id.creative_image)
        idleUntil { image.drawable != null && events("load/fail").isNotEmpty() }
        val fetched = AdServerStandIn.received.filter { it.path.endsWith(".png") }.map { it.host + it.path }
        assertEquals(
            listOf("media.sample-ads.example/creatives/missing-2/removed.png", "storage.googleapis.com/fallback-ad-inventory/300x250.png"),
            fetched
        )
        val body = JSONObject(events("load/fail").single().body)
        assertEquals("creative-missing-2", body.getString("creativeId"))
        assertEquals("Image failed to load", body.getString("errorMessage"))
        // A failed load must not also report completion.
        assertEquals(emptyList<Any>(), events("load/complete"))
    }

    @Test
    fun adOnScreenPostsOneImpression() {
        val image = launch("production").findViewById<ImageView>(R.id.creative_image)
        idleUntil { events("load/complete").isNotEmpty() }

        // The next layout passes of the host's window; Robolectric runs one when the clock moves.
        repeat(2) {
            // Each pass asks for a layout and moves the clock 100 ms. The first pass must post the
            // impression, and the second must not post another.
            image.requestLayout()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            idleUntil { events("impression").isNotEmpty() }
        }
        // A further second lets any second impression reach the server before single() counts
        // them.
        idleFor(1000)
        val impression = events("impression").single()
        assertEquals(events("load/complete").single().requestId, impression.requestId)
        assertEquals("creative-banner-1", JSONObject(impression.body).getString("creativeId"))
    }

    @Test
    fun clickPostsEventAndOpensCtaUrl() {
        val activity = launch("production")
        val image = activity.findViewById<ImageView>(R.id.creative_image)
        idleUntil { events("load/complete").isNotEmpty() }

        // The click opens the creative's CTA URL as an ACTION_VIEW intent and posts a click event.
        image.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://shop.sample-ads.example/offers/banner-1", opened.dataString)
        idleUntil { events("click").isNotEmpty() }
        assertEquals("creative-banner-1", JSONObject(events("click").single().body).getString("creativeId"))
    }

    @Test
    fun creativeWithoutIdLoadsAndClicks() {
        // This placement's creative has no id, but its click event must still post, with an empty
        // creativeId.
        val activity = launch("production", placementId = "no-id")
        idleUntil { events("load/complete").isNotEmpty() }
        activity.findViewById<ImageView>(R.id.creative_image).performClick()
        idleUntil { events("click").isNotEmpty() }
        assertEquals("", JSONObject(events("click").single().body).getString("creativeId"))
    }

    @Test
    fun eventsCarryDeviceDetails() {
        launch("production", placementId = "unknown-placement")
        idleUntil { events("request").isNotEmpty() }
        val device = JSONObject(events("request").single().body).getJSONObject("deviceMetadata")
        // The server answers the IP lookup with the caller's address. That address is loopback
        // here, because the SDK's host names resolve to 127.0.0.1.
        assertEquals("127.0.0.1", device.getString("ipAddress"))
        assertEquals(WebSettings.getDefaultUserAgent(RuntimeEnvironment.getApplication()), device.getString("userAgent"))
        assertEquals("Android", device.getString("os"))
        // These are the values expected for the same default user agent that the userAgent field
        // carries.
        assertEquals("Apple Safari", device.getString("browser"))
        assertEquals("Mobile", device.getString("deviceType"))
        assertEquals("portrait", device.getString("deviceOrientation"))
        assertEquals("mobile", device.getString("devicePlatform"))
    }
}
