/*
 * Holds a contact action view from the inflated layout and lets callers attach a Kotlin lambda as
 * its click handler. setCsClickListener adapts the lambda through a private OnClickListener, and
 * calling it again replaces the earlier handler.
 */
package com.ixrozo.android.order.common.widget.contactcs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrozo.android.R
import n.j.c.c.ViewUtils

class ContactCsCustomView : ConstraintLayout {

    /**
     * Kept as the click target. It is declared non-null, so the layout is expected to contain
     * tv_contact_cs.
     */
    private val contactCsView: View

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {

        val root = ViewUtils.inflate(this, R.layout.custom_contact_cs_view, true)
        contactCsView = root.findViewById(R.id.tv_contact_cs)

        val labelCsView: TextView = root.findViewById(R.id.tv_contact_cs_label)

    }

    fun setCsClickListener(func: () -> Unit) {
        contactCsView.setOnClickListener(ContactCsClickListener(func))
    }

    private class ContactCsClickListener(val func: () -> Unit) : View.OnClickListener {

        override fun onClick(v: View?) {
            func()
        }
    }
}
