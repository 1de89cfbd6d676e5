package com.ixrozo.design.component

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.ixrozo.design.R
import n.j.c.c.ViewUtils

/**
 * A prize on the way to a target: a card (`ll_content`) that shows the prize's status in the
 * status's colours. Achieved and claimed prizes take the primary colours, the ongoing one the
 * plain (reset) colours, the next ones the accent colours.
 */
open class PrizeComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    enum class PrizeStatusType(@StringRes val label: Int) {
        ACHIEVED(R.string.design_prize_achieved),
        ONGOING(R.string.design_prize_ongoing),
        NEXT(R.string.design_prize_next),
        CLAIMED(R.string.design_prize_claimed)
    }

    private val statusText: TextView

    init {
        ViewUtils.inflate(this, R.layout.prize_component, true)
        statusText = findViewById(R.id.tv_prize_status)
    }

    open fun resetColors() = colorStatus(R.color.design_text)

    open fun applyPrimaryColors() = colorStatus(R.color.secondary_color_new)

    open fun applyAccentColors() = colorStatus(R.color.secondary_color)

    /** Colours the prize after [prizeType], then shows it. */
    fun setPrizeType(prizeType: PrizeStatusType) {
        when (prizeType) {
            PrizeStatusType.ACHIEVED, PrizeStatusType.CLAIMED -> applyPrimaryColors()
            PrizeStatusType.ONGOING -> resetColors()
            PrizeStatusType.NEXT -> applyAccentColors()
        }
        setPrize(prizeType)
    }

    open fun setPrize(prizeType: PrizeStatusType) {
        statusText.setText(prizeType.label)
    }

    private fun colorStatus(@ColorRes color: Int) = statusText.setTextColor(ContextCompat.getColor(context, color))
}
