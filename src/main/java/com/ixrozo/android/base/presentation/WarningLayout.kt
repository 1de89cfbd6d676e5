/*
 * Shows a horizontal, padded warning row on a corn-silk background, with an icon, a title and a
 * label inflated from a layout. XML attributes can set the title, the label and whether the icon
 * shows. A title, whether it comes from attributes or from setWarningTitle, also makes the title
 * view visible, while setWarningLabel only changes the text.
 */
package com.ixrozo.android.base.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixrozo.android.R
import core.modules.common.ext.dpToPx
import n.j.c.c.ViewUtils

class WarningLayout : LinearLayout {

	private val titleView: TextView
	private val labelView: TextView
	private val iconView: ImageView

	@JvmOverloads
	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int = 0
	) : super(context, attrs, defStyleAttr) {
		setBackgroundColor(ContextCompat.getColor(context, R.color.corn_silk))
		orientation = HORIZONTAL
		setPadding(16.dpToPx(context), 16.dpToPx(context), 16.dpToPx(context), 16.dpToPx(context))

		ViewUtils.inflate(this, R.layout.layout_top_up_warning, true)

		titleView = findViewById<TextView>(R.id.text_view_title_warning)
		labelView = findViewById<TextView>(R.id.text_view_warning)
		iconView = findViewById<ImageView>(R.id.iv_warning)

		// With no attributes none of this runs, so the views keep the state they have in the
		// inflated layout.
		attrs?.let {
			with(context.obtainStyledAttributes(it, R.styleable.WarningLayout)) {
				try {
					// attribute indices: 0 show icon, 1 label, 2 title
					val warningTitle = getString(2)
					val warningLabel = getString(1)
					// The icon defaults to shown; otherwise it is GONE, so it takes no space.
					val showIcon = getBoolean(0, true)

					// A missing title or label attribute leaves that view's text and visibility
					// untouched.
					if(warningTitle != null) {
						titleView.visibility = VISIBLE
						titleView.text = warningTitle
					}
					if (warningLabel != null) {
						setWarningLabel(warningLabel)
					}
					iconView.visibility = if (showIcon) View.VISIBLE else View.GONE

				} finally {
					recycle()
				}
			}
		}
	}

	fun setWarningTitle(warningTitle: String) {
		titleView.visibility = View.VISIBLE
		titleView.text = warningTitle
	}

	fun setWarningLabel(warningLabel: String) {
		labelView.text = warningLabel
	}

}
