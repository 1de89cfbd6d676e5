/*
 * ViewPager whose height, when not fixed exactly, is set to the tallest child's. It measures each
 * child with unbounded height and then measures itself with that height as EXACTLY.
 */
package com.ixrozo.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class WrapViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec: Int = heightMeasureSpec
        val mode = View.MeasureSpec.getMode(heightMeasureSpec)
        // When the height is not fixed, wrap it to the tallest child.
        if (mode == View.MeasureSpec.UNSPECIFIED || mode == View.MeasureSpec.AT_MOST) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            var height = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Unbounded height lets each child report its natural height, so children of 120
                // and 200 give a pager height of 200.
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val h = child.measuredHeight
                if (h > height) height = h
            }
            heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
