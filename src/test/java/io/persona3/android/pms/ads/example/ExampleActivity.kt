package io.persona3.android.pms.ads.example

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import io.persona3.android.pms.ads.AdRequest
import io.persona3.android.pms.ads.AdView
import io.persona3.android.pms.ads.PersonaAdSDK
import io.persona3.android.pms.ads.R
import org.robolectric.Robolectric

/**
 * An example host app, run under Robolectric: it initialises the SDK from its manifest meta-data,
 * places a banner with its adUnitId attribute, names the user and loads the ad.
 */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PersonaAdSDK.initialize(this)

        // What a host layout with app:adUnitId="..." gives the view.
        val placementId = intent.getStringExtra(PLACEMENT_ID) ?: "example-banner"
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adUnitId, placementId).build()
        val adView = AdView(this, attrs)
        setContentView(ScrollView(this).apply { addView(adView) })

        adView.setUserEmail("reader@example.com")
        adView.setWalletAddress("0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed")
        adView.loadAd(AdRequest.Builder().build())
    }

    companion object {
        const val PLACEMENT_ID = "placementId"
    }
}
