/*
 * Checks that trackViewVisibilityOnScroll calls back once when scrolling brings most of a view on
 * screen. The 100-pixel target sits under a 1000-pixel spacer in a ScrollView, so it starts off
 * screen. It is then scrolled until 70, then 85, then all 100 of its rows show. The callback must
 * not fire at 70, must fire at 85, and must not fire again at 100.
 */
package io.persona3.android.pms.ads.utils

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ViewVisibilityOnScreenTest {
    @Test
    fun viewCountsOnceScrolledEightyPercentOnScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val target = View(activity)
        val scrollView = ScrollView(activity).apply {
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(View(activity), LinearLayout.LayoutParams(100, 1000))
                addView(target, LinearLayout.LayoutParams(100, 100))
            })
        }
        activity.setContentView(scrollView)
        // Lets the activity lay out and attach the views before tracking starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        var calls = 0
        ViewVisibilityOnScreen.trackViewVisibilityOnScroll(target) { calls++ }
        // The bottom of the visible display frame is used as the screen's lower edge.
        val screen = Rect().also { target.rootView.getWindowVisibleDisplayFrame(it) }
        // Scrolls until the given rows of the 100-pixel-high view are on screen.
        val callsWithRowsOnScreen = { rows: Int ->
            val top = IntArray(2).also { target.getLocationOnScreen(it) }[1]
            scrollView.scrollBy(0, top - (screen.bottom - rows))
            // What the window's next draws do during a scroll, within 200 ms; Robolectric draws nothing.
            repeat(2) { ReflectionHelpers.callInstanceMethod<Unit>(scrollView.viewTreeObserver, "dispatchOnScrollChanged") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            calls
        }
        // Say the screen bottom is 800 and the target's top is 1000. For 70 rows, scrollBy moves
        // 270 pixels, so the top lands at 730 and rows 730 to 800 show.
        assertEquals(listOf(0, 0, 1, 1), listOf(calls, callsWithRowsOnScreen(70), callsWithRowsOnScreen(85), callsWithRowsOnScreen(100)))
    }
}
