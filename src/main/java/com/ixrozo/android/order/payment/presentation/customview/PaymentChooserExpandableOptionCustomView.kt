/*
 * Shows a titled card whose list lets the user pick one option from a PaymentOptionGroup. The
 * constructor sets up the vertical card and finds the list and title views. Each bind call then
 * fills the list with a new adapter and reports every pick by handing back the whole group after
 * the choice is recorded.
 */
package com.ixrozo.android.order.payment.presentation.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.payment.adapter.PaymentOptionAdapter
import com.ixrozo.android.payment.entity.PaymentOptionGroup
import core.shared.feature.order.payment.presentation.model.PaymentSelection
import lib.android.core.view.inflateLayout as inflate

class PaymentChooserExpandableOptionCustomView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    private val recyclerView: RecyclerView
    private val titleView: TextView

    init {
        setBackgroundResource(R.drawable.background_payment_method_expandable)
        orientation = VERTICAL
        // Converts 8 dp to pixels for this screen. For example, at density 2.0 this gives 16 px,
        // and toInt truncates any fraction.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        setPadding(padding, padding, padding, padding)
        // Inflation must come before the findViewById calls below, because those views only exist
        // once the layout is attached.
        inflate(R.layout.layout_payment_chooser_expandable, true)
        recyclerView = findViewById(R.id.recycler_view_expandable_option)
        titleView = findViewById(R.id.tv_chooser_title)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun bind(
        data: PaymentOptionGroup,
        confirmation: (() -> Unit) -> Unit,
        paymentSelected: (PaymentSelection) -> Unit
    ) {
        // Every bind builds a new layout manager and adapter, replacing any earlier ones, so
        // calling bind again fully rebinds.
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = PaymentOptionAdapter(
            data.options.toMutableList(),
            {
                // The group records the choice first, so paymentSelected receives the group with
                // the new selection already applied.
                data.selectOption(it)
                paymentSelected(data)
            }, confirmation
        )
        recyclerView.adapter = adapter
        // Restores an earlier selection in the list. With none, no option starts marked.
        data.selectedOption?.let {
            adapter.setSelectedOption(it)
        }
    }
}
