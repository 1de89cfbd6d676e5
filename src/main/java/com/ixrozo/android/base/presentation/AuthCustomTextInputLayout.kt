/*
 * Centres the error text under a Material text input layout each time error display is switched on
 * or off. After the superclass handles the call, it reaches the superclass's private error view
 * through reflection and restyles it. Any exception is printed and then ignored.
 */
package com.ixrozo.android.base.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

class AuthCustomTextInputLayout : TextInputLayout {

	@JvmOverloads
	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int = 0
	) : super(context, attrs, defStyleAttr)

	override fun setErrorEnabled(enabled: Boolean) {
		super.setErrorEnabled(enabled)

		try {
			val mErrorView =
				TextInputLayout::class.java.getDeclaredField("mErrorView")
			mErrorView.isAccessible = true
			val view = mErrorView.get(this) as TextView
			view?.let {
				val lParams = LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				)
				// Gravity on the layout params centres the view within its LinearLayout parent,
				// and the view's own gravity on the next line centres the text inside it.
				lParams.gravity = Gravity.CENTER_HORIZONTAL

				it.gravity = Gravity.CENTER_HORIZONTAL
				it.layoutParams = lParams
			}
		} catch (e: Exception) {
			// we are using reflection so it might fail
			e.printStackTrace()
		}
	}
}
