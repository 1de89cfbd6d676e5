/*
 * A setting row that appends a next-button layout and forwards clicks on the whole row to an
 * optional listener.
 */
package com.ixrozo.android.user.account.recyclerview.customview

import android.content.Context
import android.util.AttributeSet
import com.ixrozo.android.R
import lib.ui.common.extension.inflateView

class OpenSettingCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingCustomView(context, attrs, defStyleAttr) {

    var listener: (() -> Unit)? = null

    init {
        linearLayout.inflateView(R.layout.button_next, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // onFinishInflate runs after XML inflation, so the handler is attached then; listener is
        // read at click time, so it can be assigned later.
        setOnClickListener {
            listener?.invoke()
        }
    }
}
