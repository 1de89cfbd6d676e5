/*
 * Shows a status key as a styled badge: StatusMapper's extension functions, brought into scope by
 * with(StatusMapper), turn the key into display text and a background resource, and the text is
 * made white once inflation finishes.
 */
package com.ixrozo.android.base.presentation.status

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

import com.ixrozo.android.R

import core.common.presentation.status.StatusMapper

class StatusTextView(context: Context?, attrs: AttributeSet?) : TextView(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()

        setTextColor(resources.getColorStateList(R.color.white))
    }

    /**
     * The key maps to a string resource ID, which is resolved here. The asset typeface is loaded
     * again on every call.
     */
    fun setTextStatus(string: String) {
        with(StatusMapper) {
            text = context.getString(string.getTextRes())
            typeface = Typeface.createFromAsset(context.assets, "fazz_regular_for_assets.otf")
            setBackgroundResource(string.getBackgroundRes())
        }
    }

    /**
     * Ticket statuses get their text directly from the mapper rather than as a resource ID.
     * Typeface and text colour are left as they are.
     */
    fun setTextStatusTicket(string: String) {
        with(StatusMapper) {
            text = string.getTicketText()
            setBackgroundResource(string.getTicketBackground())
        }
    }
}
