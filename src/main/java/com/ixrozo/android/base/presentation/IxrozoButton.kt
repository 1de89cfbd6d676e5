/*
 * Builds a flat, rounded blue card that acts as a button around one inflated text view. The
 * constructor styles the card, makes the text view child 0 and then applies the XML attributes.
 * Setting the enabled state recolours the card and the text and keeps their clickability in step.
 * Click listeners are copied onto the text view so that taps on either view reach the same
 * handler.
 */
package com.ixrozo.android.base.presentation

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ixrozo.android.R
import n.j.c.c.ViewUtils

open class IxrozoButton : CardView {
	val textView: TextView

	@JvmOverloads
	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int = 0
	) : super(context, attrs, defStyleAttr) {
		isClickable = true
		cardElevation = 0f
		setCardBackgroundColor(this.resources.getColor(R.color.blue))

		val scale = context.resources.displayMetrics.density
		// Radius is 3 dp in pixels, so a density of 2.0 gives 6 px; the rectangle attribute below
		// can set it to 0.
		radius = 3 * scale

		ViewUtils.inflateInto(this, R.layout.layout_button_text_view, true)
		// The text view must be child 0, so this inflate runs before any other child is added;
		// IxrozoButtonProgress inflates its views after it.
		textView = getChildAt(0) as TextView

		attrs?.let {
			with(context.obtainStyledAttributes(it, R.styleable.IxrozoButton)) {
				try {
					// attribute indices: 0 text, 1 rectangle, 2 enabled, 3 padding
					textView.text = getString(0)
					// If the attribute is absent, this falls back to the text view's current
					// bottom padding, and the value is then used on all four sides.
					val padding = getDimensionPixelSize(
						3,
						textView.paddingBottom
					)
					textView.setPadding(padding, padding, padding, padding)
					// This goes through the overridden setEnabled, so a button declared disabled
					// gets its dimmed colours here.
					isEnabled = getBoolean(2, true)
					getBoolean(1, false).apply {
						if (this) {
							radius = 0f
						}
					}
				} finally {
					recycle()
				}
			}
		}
	}

	fun setText(string: String) {
		textView.text = string
	}

	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)
		isClickable = enabled
		textView.isClickable = enabled
		textView.isEnabled = enabled

		if (enabled) {
			textView.setTextColor(Color.argb(255, 255, 255, 255))
			setCardBackgroundColor(resources.getColor(R.color.blue))
		} else {
			textView.setTextColor(Color.argb(150, 255, 255, 255))
			setCardBackgroundColor(resources.getColor(R.color.black54))
		}
	}

	override fun setOnClickListener(listener: View.OnClickListener?) {
		super.setOnClickListener(listener)
		// The text view is clickable too, so without this it would take taps on its own area.
		textView.setOnClickListener(listener)
	}

}
