/*
 * Keeps a TextView title placed against an AppBarLayout in a CoordinatorLayout: layoutDependsOn
 * picks the app bar as the view to track, and the layout then calls onDependentViewChanged each
 * time the bar moves, which recomputes the title's y from how far the bar has collapsed.
 */
package com.ixrozo.android.agent.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import core.modules.common.ext.dpToPx
import core.modules.common.ext.hide
import core.modules.common.ext.show
import kotlin.math.abs

class CollapsingToolbarBehavior(context: Context, set: AttributeSet? = null) : CoordinatorLayout.Behavior<TextView>(context, set) {

    /**
     * Holds the last show/hide state applied on pre-Lollipop devices, so show() or hide() runs
     * only when the collapse crosses the fully collapsed point.
     */
    private var toolbarHidden = false

    override fun layoutDependsOn(parent: CoordinatorLayout, child: TextView, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: TextView, dependency: View): Boolean {
        val appBar = dependency as AppBarLayout
        val totalScrollRange = appBar.totalScrollRange
        // The bar's y runs from 0 down to -totalScrollRange, so this fraction goes from 0 when
        // expanded to 1 when fully collapsed.
        val percentage = abs(appBar.y / totalScrollRange)
        val startPosY = appBar.height + appBar.y - child.height
        // At 1px per dp, with bar height 200, title height 20 and scroll range 136: expanded gives
        // y = 180 - 64 = 116, and fully collapsed gives 44 - (58 - 20) / 2 = 25.
        val childMaxDisplacement = 58.dpToPx(child.context)
        val childOffest = 64.dpToPx(child.context)
        // Moves the title along with the app bar as it collapses
        child.y = startPosY - (childMaxDisplacement - child.height) * percentage / 2 - childOffest * (1f - percentage)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (toolbarHidden && percentage < 1f) {
                child.hide()
                toolbarHidden = false
            } else if (!toolbarHidden && percentage == 1f) {
                child.show()
                toolbarHidden = true
            }
        }
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true
    }
}
