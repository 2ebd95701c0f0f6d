package io.persona3.android.pms.ads.example

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.squareup.picasso.PicassoProvider
import io.persona3.android.pms.ads.R
import io.persona3.android.pms.ads.idleUntil
import io.persona3.android.pms.ads.setManifestMetaData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AdServerStandIn

/** The jobs of the SDK as the example host app runs them, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class ExampleHostAppTest {
    private val wallet = "0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed"

    @Before
    fun startHost() {
        // Android creates the manifest's content providers when the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        AdServerStandIn.start()
        AdServerStandIn.received.clear()
    }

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

        assertEquals(listOf(320, 50), listOf(image.layoutParams.width, image.layoutParams.height))
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        assertEquals(listOf(320, 50), listOf(bitmap.width, bitmap.height))
        val fetch = AdServerStandIn.received.single { it.path == "/creatives" }
        assertEquals("placementId=example-banner", fetch.query)
        assertEquals("example-key", fetch.apiKey)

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
        assertEquals(listOf(false, true, true), sent.map { JSONObject(it.body).has("creativeId") })
        assertEquals("creative-banner-1", JSONObject(sent[2].body).getString("creativeId"))
    }
}
