/*
 * Shorthands for a view's visibility and for converting dp to pixels.
 */
package core.modules.common.ext

import android.content.Context
import android.util.TypedValue
import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.visible() = show()

fun View.gone() = hide()

/**
 * Makes the view VISIBLE, the same as show.
 */
fun View.visibility() = show()

/** Hidden, keeping its room. */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * This many dp in pixels on [context]'s screen.
 */
fun Int.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).toInt()

/**
 * The JVM name differs because this function and Int.dpToPx would both compile to a static method
 * taking an int and a Context.
 */
@JvmName("dpToPxOf")
fun dpToPx(dp: Int, context: Context): Int = dp.dpToPx(context)
