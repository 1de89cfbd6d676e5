package com.ixrozo.android.main.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A circle at ([cx], [cy]) of [radius] in a colour, drawn by the views below. */
abstract class CircleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    protected var cx = 0f
    protected var cy = 0f
    protected var radius = 0f
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setCx(value: Int) {
        cx = value.toFloat()
    }

    fun setCy(value: Int) {
        cy = value.toFloat()
    }

    fun setRadius(value: Int) {
        radius = value.toFloat()
    }

    fun setColorString(color: String) {
        paint.color = Color.parseColor(color)
    }
}

/** Covers everything but the circle: the window the face is to fill. */
class InvertedCircleView(context: Context, attrs: AttributeSet?) : CircleView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        val outside = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addCircle(cx, cy, radius, Path.Direction.CW)
        }
        canvas.drawPath(outside, paint)
    }
}

/** The circle's border drawn as an arc of [setAngle] degrees: the progress of a gesture. */
class AnimatedCircleView(context: Context, attrs: AttributeSet?) : CircleView(context, attrs) {
    private var angle = 0f

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 12f
    }

    fun setAngle(value: Int) {
        angle = value.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawArc(RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90f, angle, false, paint)
    }
}
