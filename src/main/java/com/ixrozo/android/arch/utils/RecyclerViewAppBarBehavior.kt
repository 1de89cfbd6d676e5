/*
 * AppBarLayout behavior that stops fling scrolls at the app bar's limits. Both nested-scroll
 * callbacks first run the default handling and then pass a vertical delta and the scroll type to
 * one shared check. That check ends the target's non-touch scroll when the bar is already fully
 * open or fully closed in the direction of travel. Touch scrolls are never stopped.
 */
package com.ixrozo.android.arch.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout

class RecyclerViewAppBarBehavior(
        context: Context,
        attributeSet: AttributeSet? = null
) : AppBarLayout.Behavior() {
    // Stops a non-touch (fling) scroll once the app bar is fully expanded or fully collapsed.
    private fun updateNestedScrolling(dyConsumed: Int, child: AppBarLayout, target: View, type: Int) {
        when (type) {
            ViewCompat.TYPE_NON_TOUCH -> {
                // The offset is 0 when the bar is fully expanded and -totalScrollRange when it is
                // fully collapsed; for example, with a range of 200 the collapsed offset is -200.
                val totalAppBarHeight = topAndBottomOffset
                when {
                    dyConsumed < 0 && totalAppBarHeight == 0 -> {
                        ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH)
                    }
                    dyConsumed > 0 && totalAppBarHeight == -child.totalScrollRange -> {
                        ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH)
                    }
                }
            }
        }
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // Passes the full requested dy, before the target consumes any of it.
        updateNestedScrolling(dy, child, target, type)
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout,
                                child: AppBarLayout, target: View,
                                dxConsumed: Int, dyConsumed: Int,
                                dxUnconsumed: Int, dyUnconsumed: Int,
                                type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        // Passes only dyUnconsumed, the part of the scroll the target could not use.
        updateNestedScrolling(dyUnconsumed, child, target, type)
    }

}
