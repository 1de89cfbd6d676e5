/*
 * Custom view that draws a row of equal step boxes. Their count is read from the first styleable
 * attribute, boxes up to currentPosition are green and the rest use a fixed colour. setCurrentPage
 * stores the position and invalidates. onDraw saves the canvas in myCanvas and then draws through
 * drawProgress, so drawProgress draws nothing while myCanvas is null.
 */
package com.ixrozo.android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ixrozo.android.R

class CustomProgress(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var myCanvas: Canvas? = null
    var count: Int = 0
    var currentPosition: Int = 0

    init {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomProgress, 0, 0)
        try {
            // This is index 0 of the CustomProgress styleable and defaults to 0, and a count of 0
            // draws no boxes.
            count = typedArray.getInteger(0, 0)
        } finally {
            typedArray.recycle()
        }
    }

    // Draws one box per step; steps up to the given position are highlighted.
    fun drawProgress(count: Int, position: Int) {
        // Neighbouring boxes are 20 px apart, so with width 300 and count 4 the gaps take 60 and
        // each box is 60 wide.
        val reducedSpace = (20 * (count - 1).toFloat())
        var currentStart = 0
        val boxWidth = (width - reducedSpace) / count
        val bottomMargin = context.resources.getDimension(R.dimen.eight_dp)

        for (i in 0 until count) {
            val paint = Paint()
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeWidth = 5f

            // Steps at or before position are green, so a position of 0 highlights only the first
            // box.
            if (i > position) {
                paint.color = Color.parseColor("#1e000000")
            } else {
                paint.color = ContextCompat.getColor(context, R.color.green)
            }

            val currentEnd = (currentStart + boxWidth).toInt()
            myCanvas?.drawRect(Rect(currentStart,
                height - 30,
                currentEnd,
                height - bottomMargin.toInt()),
                paint)

            currentStart = currentEnd + 20
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        myCanvas = canvas
        drawProgress(count, currentPosition)
    }

    fun setCurrentPage(page: Int) {
        currentPosition = page
        invalidate()
    }
}
