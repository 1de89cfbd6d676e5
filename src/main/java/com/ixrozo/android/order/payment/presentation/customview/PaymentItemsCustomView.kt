/*
 * Lists an order's items, followed by an optional payment-method fee row and then an optional
 * discount row. It reports derived amounts through callbacks. bind or setDetails stores the base
 * amount, the callbacks and the item rows. setPaymentMethodFee, setDiscount and clearDiscount then
 * adjust the state. Each of these ends in refresh, which rebuilds the list and reports the new
 * total. The initial amount is the base plus the fee, and the total also subtracts the discount.
 */
package com.ixrozo.android.order.payment.presentation.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.item.MetaItem
import core.shared.feature.order.payment.presentation.adapter.PaymentItemAdapter
import core.shared.feature.order.payment.presentation.item.PaymentDetailItem
import core.shared.feature.order.payment.presentation.model.OrderPaymentDetail
import core.shared.feature.order.payment.presentation.model.PaymentAdjustment
import lib.android.core.view.inflateLayout as inflate
import com.ixrozo.common.extension.CurrencyFormatter

class PaymentItemsCustomView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int = 0) :
    FrameLayout(context, attributeSet, defStyleAttr) {

    private val adapter = PaymentItemAdapter(ArrayList())
    private val orderItems: MutableList<MetaItem> = mutableListOf()
    private val recyclerView: RecyclerView
    /**
     * Callbacks stay null until bind or setDetails supplies them. Until then, notifications are
     * silently skipped.
     */
    private var discountFunc: ((Double?) -> Unit)? = null
    private var initialAmountFunc: ((Double?) -> Unit)? = null
    private var totalAmountFunc: ((Double?) -> Unit)? = null
    private var paymentMethodFee: PaymentAdjustment? = null
    private var initialAmount: Double = 0.0
    private var selectedDiscount: PaymentAdjustment? = null

    init {
        inflate(R.layout.layout_payment_items_custom_view, true)
        recyclerView = findViewById(R.id.rv_order_items)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
    }

    /**
     * Builds the sign, "Rp " and the formatted number. For example, formatAmount(false, 10000.0)
     * gives "-Rp " followed by CurrencyFormatter's text for 10000.
     */
    private fun formatAmount(positive: Boolean, d: Double): String {
        val sign = if (positive) "+" else "-"
        return "${sign}Rp ${CurrencyFormatter.format(d)}"
    }

    private fun notifyInitialAmount() {
        var amount = initialAmount
        paymentMethodFee?.let {
            // The fee amount is added here whatever its isAddition flag says. That flag only
            // affects the sign shown in the row.
            amount += it.amount
        }
        initialAmountFunc?.invoke(amount)
    }

    /**
     * Example: with a base of 100000, a fee of 2500 and a discount of 10000, the total is 92500,
     * while the initial amount is 102500.
     */
    private fun notifyTotalAmount() {
        var amount = initialAmount
        paymentMethodFee?.let {
            amount += it.amount
        }
        selectedDiscount?.let {
            amount -= it.amount
        }
        totalAmountFunc?.invoke(amount)
    }

    private fun getListOrderItem(): List<MetaItem> {
        // Works on a copy, so the fee and discount rows are never stored in orderItems. This keeps
        // repeated refreshes from duplicating those rows.
        val list = orderItems.toList().toMutableList()
        paymentMethodFee?.let {
            list.add(PaymentDetailItem(it.description, formatAmount(it.isAddition, it.amount)))
        }
        selectedDiscount?.let {
            list.add(PaymentDetailItem(it.description, formatAmount(it.isAddition, it.amount)))
        }
        return list
    }

    private fun refresh() {
        recyclerView.visibility = View.VISIBLE
        // The whole list is replaced and redrawn on each refresh rather than updated row by row.
        adapter.clearItems()
        adapter.addItems(getListOrderItem())
        adapter.notifyDataSetChanged()
        notifyTotalAmount()
    }

    fun clearDiscount() {
        selectedDiscount = null
        // The discount callback receives null to signal that no discount now applies.
        discountFunc?.invoke(null)
        refresh()
    }

    fun bind(
        entity: OrderPaymentDetail,
        initialAmountFunc: (Double?) -> Unit,
        totalAmountFunc: (Double?) -> Unit,
        discountFunc: (Double?) -> Unit
    ) {
        initialAmount = entity.total.amount
        this.initialAmountFunc = initialAmountFunc
        this.totalAmountFunc = totalAmountFunc
        this.discountFunc = discountFunc
        with(orderItems) {
            clear()
            addAll(entity.items)
        }
        // The initial amount is reported before refresh reports the total, so listeners see the
        // two values in that order.
        notifyInitialAmount()
        refresh()
    }

    fun setDetails(initialAmount: Double, details: List<Pair<String, String>>, totalAmountFunc: (Double?) -> Unit) {
        this.initialAmount = initialAmount
        // This does not replace discountFunc or initialAmountFunc, so callbacks from an earlier
        // bind remain in use.
        this.totalAmountFunc = totalAmountFunc
        with(orderItems) {
            clear()
            addAll(details.map {
                PaymentDetailItem(it.first, it.second)
            })
        }
        notifyInitialAmount()
        refresh()
    }

    /**
     * Adapts a non-null callback. A null amount would be passed on as 0.0.
     */
    fun bindItems(initialAmount: Double, details: List<Pair<String, String>>, totalAmountFunc: (Double) -> Unit) =
        setDetails(initialAmount, details) { totalAmountFunc(it ?: 0.0) }

    fun setDiscount(discountDescription: String, amount: Double) {
        // The discount is built with isAddition false, so its row shows a minus sign. It replaces
        // any earlier discount rather than adding to it.
        selectedDiscount = PaymentAdjustment(discountDescription, amount, false)
        discountFunc?.invoke(selectedDiscount!!.amount)
        refresh()
    }

    fun setPaymentMethodFee(fee: PaymentAdjustment?) {
        // Passing null removes the fee row and drops the fee from both reported amounts.
        paymentMethodFee = fee
        notifyInitialAmount()
        refresh()
    }
}
