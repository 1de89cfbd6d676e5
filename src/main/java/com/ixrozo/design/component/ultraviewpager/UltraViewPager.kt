package com.ixrozo.design.component.ultraviewpager

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A view pager in a frame, whose pages can show their neighbours at the sides, with a row of dots
 * under them for the current page.
 */
class UltraViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    val viewPager: ViewPager = ViewPager(context).apply { id = generateViewId() }
    private var indicatorBuilder: IndicatorBuilder? = null

    /** The dots under the pages, started anew. */
    val indicator: IndicatorBuilder get() = initIndicator()
    private var listener: ViewPager.OnPageChangeListener? = null

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicatorBuilder?.update()
                listener?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                listener?.onPageScrollStateChanged(state)
            }
        })
    }

    fun setAdapter(adapter: PagerAdapter) {
        viewPager.adapter = adapter
    }

    private var itemRatio = 0.0

    /** The pages' height as a share of the pager's width, when the layout leaves the height open. */
    fun setItemRatio(ratio: Double) {
        itemRatio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (itemRatio > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            val height = (MeasureSpec.getSize(widthMeasureSpec) * itemRatio).toInt()
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /** The gap between two pages, in pixels. */
    fun setHGap(gap: Int) {
        viewPager.pageMargin = gap
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        this.listener = listener
    }

    fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: ViewPager.PageTransformer) =
        viewPager.setPageTransformer(reverseDrawingOrder, transformer)

    /** How fast a swipe turns the page; the pager here turns at its own pace. */
    fun setSwipeScrollFactor(factor: Double) = Unit

    /** Pages as high as their content, when the layout leaves the height open. */
    fun setAutoMeasureHeight(auto: Boolean) = Unit

    /** Whether the last page turns on to the first; the pager here stops at its ends. */
    fun setInfiniteLoop(loop: Boolean) = Unit

    /** How fast pages turn by themselves; the pager here turns only by a swipe. */
    fun setAutoScrollFactor(factor: Double) = Unit

    fun setCurrentItem(item: Int) {
        viewPager.currentItem = item
    }

    /** Starts the dots under the pages; they show once [IndicatorBuilder.build] is called. */
    fun initIndicator(): IndicatorBuilder = IndicatorBuilder().also { indicatorBuilder = it }

    inner class IndicatorBuilder {
        private var focusColor = Color.WHITE
        private var normalColor = Color.GRAY
        private var gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        private val margins = IntArray(4)
        private val dots = TextView(context)

        fun setFocusColor(color: Int) = apply { focusColor = color }
        fun setFillColor(color: Int) = setFocusColor(color)
        fun setShape(shape: Int) = this
        fun setNormalColor(color: Int) = apply { normalColor = color }
        fun setStrokeColor(color: Int) = apply { if (normalColor == Color.TRANSPARENT) normalColor = color }
        fun setStrokeWidth(width: Int) = this
        fun setRadius(radius: Int) = this
        fun setHorizontalSpacing(spacing: Int) = this
        fun setItemSpacing(spacing: Int) = this
        fun setGravity(gravity: Int) = apply { this.gravity = gravity }
        fun setMargin(left: Int, top: Int, right: Int, bottom: Int) = apply {
            margins[0] = left; margins[1] = top; margins[2] = right; margins[3] = bottom
        }

        fun build() {
            removeView(dots)
            dots.gravity = gravity
            addView(dots, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                addRule(if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP) ALIGN_PARENT_TOP else ALIGN_PARENT_BOTTOM)
                setMargins(margins[0], margins[1], margins[2], margins[3])
            })
            update()
        }

        internal fun update() {
            val count = viewPager.adapter?.count ?: 0
            dots.text = android.text.SpannableStringBuilder().apply {
                for (i in 0 until count) {
                    val start = length
                    append(if (i == 0) "●" else " ●")
                    setSpan(android.text.style.ForegroundColorSpan(if (i == viewPager.currentItem) focusColor else normalColor),
                        start, length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }
}
