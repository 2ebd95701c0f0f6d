/*
 * Checks that AdView gets its ad unit id by both routes a host can use: an attribute set, as from
 * a layout, and a property set in code. Either constructor must also inflate the view that holds
 * the creative_image ImageView.
 */
package io.persona3.android.pms.ads

import android.app.Application
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdViewTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun adViewTakesAdUnitIdAndShowsCreativeImage() {
        // Built the way a host layout's app:adUnitId attribute reaches the view.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adUnitId, "unit-1").build()
        val fromLayout = AdView(app, attrs)
        assertEquals("unit-1", fromLayout.adUnitId)
        assertNotNull(fromLayout.findViewById<ImageView>(R.id.creative_image))

        val inCode = AdView(app).apply { adUnitId = "unit-2" }
        assertEquals("unit-2", inCode.adUnitId)
        assertNotNull(inCode.findViewById<ImageView>(R.id.creative_image))
    }
}
