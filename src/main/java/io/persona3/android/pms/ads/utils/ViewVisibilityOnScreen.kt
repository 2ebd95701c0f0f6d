package io.persona3.android.pms.ads.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView

class ViewVisibilityOnScreen {
    companion object {
        private fun isViewVisibleOnScreen(view: View): Boolean {
            val scrollBounds = Rect()
            // The visible frame and getLocationOnScreen are both in screen coordinates, so the two
            // rects can be compared directly.
            view.getRootView().getWindowVisibleDisplayFrame(scrollBounds)

            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val viewL = location[0]
            val viewT = location[1]
            val viewR = viewL + view.width
            val viewB = viewT + view.height
            val viewBounds = Rect(viewL, viewT, viewR, viewB)

            // A fully contained view skips the area calculation.
            if (scrollBounds.contains(viewBounds)) {
                return true
            }

            // A partly visible view counts as visible once at least 80% of its area is on screen
            val intersection = Rect()
            if (intersection.setIntersect(scrollBounds, viewBounds)) {
                val visibleArea = intersection.width() * intersection.height()
                val targetArea = viewBounds.width() * viewBounds.height()
                // For example, a 100x100 view with 100x85 on screen gives 85% and counts as
                // visible, while 100x70 gives 70% and does not.
                val percentageVisible = (visibleArea.toFloat() / targetArea.toFloat()) * 100
                if (percentageVisible >= 80) return true else return false
            }

            return false
        }

        /**
         * The callback is only ever called with true, and at most once. If the view is not visible
         * now and has no ScrollView ancestor, it is never called.
         */
        fun trackViewVisibilityOnScroll(view: View, callback: (Boolean) -> Unit) {
            val isVisible = isViewVisibleOnScreen(view)
            if (isVisible)
                callback(true)
            else {
                val parentScrollView = findParentScrollView(view)
                val parentViewTreeObserver = parentScrollView?.viewTreeObserver

                val scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
                    // Checks still pending from earlier scroll events skip the callback once it ran.
                    private var seen = false

                    override fun onScrollChanged() {
                        // Visibility is rechecked 200 ms after each scroll event, not during the
                        // event itself.
                        parentScrollView?.postDelayed({
                            val isViewVisible = isViewVisibleOnScreen(view)
                            if (isViewVisible && !seen) {
                                seen = true
                                callback(true)
                                // Removing the listener stops further checks once the view has
                                // been seen.
                                parentViewTreeObserver?.removeOnScrollChangedListener(this)
                            }
                        }, 200);
                    }
                }
                parentViewTreeObserver?.addOnScrollChangedListener(scrollListener)
            }
        }

        private fun findParentScrollView(view: View): ScrollView? {
            var parent = view.parent
            // Walks up until a parent that is not a View is reached. Only the nearest ScrollView
            // or a subclass of it matches.
            while (parent is View) {
                if (parent is ScrollView) {
                    return parent
                }
                parent = parent.parent
            }
            return null
        }
    }
}
