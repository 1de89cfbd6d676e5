/*
 * Adds a progress bar, inflated after the parent's text view so that view stays child 0;
 * showProgress swaps text and bar and disables the button while the bar shows.
 */
package com.ixrozo.android.base.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import com.ixrozo.android.R
import n.j.c.c.ViewUtils

class IxrozoButtonProgress : IxrozoButton {
	val progressButton: ProgressBar
	@JvmOverloads
	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int = 0
	) : super(context, attrs, defStyleAttr) {

		ViewUtils.inflateInto(this, R.layout.layout_button_progress, true)
		progressButton = findViewById(R.id.progress_bar_button)
	}

	fun showProgress(inProgress: Boolean) {
		// INVISIBLE, unlike GONE, keeps the text's layout space while the bar shows.
		textView.visibility = if (inProgress) View.INVISIBLE else View.VISIBLE
		progressButton.visibility = if (inProgress) View.VISIBLE else View.GONE
		isEnabled = !inProgress
	}
}
