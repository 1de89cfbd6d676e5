/*
 * Card that inflates the loan detail layout and exposes each of its text views and the logo view
 * as public fields, leaving callers to fill them; no formatting or binding logic lives here.
 */
package com.ixrozo.design.component

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import n.j.c.c.ViewUtils
import n.j.f.R

class LoanDetailComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr){
    /**
     * Must stay above the field declarations: Kotlin runs initializers in order, and the lookups
     * below need the inflated children.
     */
    init {
        ViewUtils.inflate(this, R.layout.loan_detail_component, true)
    }

    val tvPlansBalance: TextView = findViewById(R.id.tv_plans_balance)
    val tvPlansId: TextView = findViewById(R.id.tv_plans_id)
    val tvPlansProvider: TextView = findViewById(R.id.tv_plans_provider)
    val tvSubscribeStatus: TextView = findViewById(R.id.tv_subscribe_status)
    val tvDueDate: TextView = findViewById(R.id.tv_due_date)
    val tvTotalUsage: TextView = findViewById(R.id.tv_total_usage)
    val tvDelayDay: TextView = findViewById(R.id.tv_delay_day)
    val tvPenalty: TextView = findViewById(R.id.tv_penalty)
    val tvTotalPenalty: TextView = findViewById(R.id.tv_total_penalty)
    val ivLogo: ImageView = findViewById(R.id.iv_logo)

}
