/*
 * Builds a horizontal bottom menu with one equal-width item per BottomMenuItem and stays hidden
 * when it has no items. setMenuItems copies the array, rebuilds the children and wires each item's
 * click to its own onClick.
 */
package com.ixrozo.design.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixrozo.design.R
import com.ixrozo.design.model.BottomMenuItem

class StaticBottomMenuComponent : LinearLayout {
    private val menuItems = arrayListOf<BottomMenuItem>()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = HORIZONTAL
        // Starts hidden, so the bar takes no space until setMenuItems supplies items.
        visibility = View.GONE
    }

    fun setMenuItems(menu: Array<BottomMenuItem>, spMenuText: Float = 14f) {
        menuItems.clear()
        menuItems.addAll(menu)
        if (menuItems.isNotEmpty()) {
            visibility = View.VISIBLE
            // Clears earlier children so that repeated calls do not stack duplicate items.
            removeAllViews()

            menuItems.forEach {
                // Weight 1 on every child splits the width evenly: three items in a 360px bar get
                // 120px each.
                val childParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    1f
                )

                // The item is inflated without a parent, so its layout's own root params are
                // dropped and childParams are used instead.
                val child =
                    LayoutInflater.from(context).inflate(R.layout.view_static_bottom_menu_item, null) as RelativeLayout
                val ivIcon = child.findViewById<ImageView>(R.id.ivDrawable)
                ivIcon.setImageResource(it.icon)

                val tvText: TextView = child.findViewById(R.id.tv)
                // The size is read in sp and defaults to 14.
                tvText.textSize = spMenuText
                tvText.text = it.title

                child.setBackgroundResource(R.drawable.bg_static_bottom_menu_item)

                child.setOnClickListener { v ->
                    it.onClick()
                }

                addView(child, childParams)
            }
        } else {
            // An empty array hides the bar, and children from an earlier call stay attached.
            visibility = View.GONE
        }
    }

}
