/*
 * Adds an informational text line to a setting row by inflating a text layout into the base view's
 * linearLayout during construction and exposing its TextView for callers to fill.
 */
package com.ixrozo.android.user.account.recyclerview.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.ixrozo.android.R
import lib.ui.common.extension.inflateView

class InfoSettingCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingCustomView(context, attrs, defStyleAttr) {
    val textView: TextView = run {
        val rootView = linearLayout.inflateView(R.layout.custom_view_text_info, true)
        rootView.findViewById<TextView>(R.id.text_view_info)
    }
}
