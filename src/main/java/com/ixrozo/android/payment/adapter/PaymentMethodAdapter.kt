/*
 * Shows every option of every payment method as its own row and records which method was picked,
 * with which option. setItems replaces the methods in place and clears the pick, but the rows stay
 * as they were until notifyItemsChanged rebuilds them and refreshes the list. A tap asks
 * onBeforeSelect first. Only when it runs the given block do selected, the method's option and
 * onSelected change.
 */
package com.ixrozo.android.payment.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.main.widget.order.base.data.PaymentMethodItem
import com.ixrozo.android.order.payment.presentation.customview.PaymentChooserLayoutCustomView
import com.ixrozo.common.extension.CurrencyFormatter

/**
 * The ways to pay, one radio row for each option of each way ([items]). A tap goes through
 * [onBeforeSelect], which runs the pick it is given once it may happen, and then reaches
 * [onSelected] with the way, its option picked.
 */
class PaymentMethodAdapter(
    private val items: ArrayList<PaymentMethodItem>,
    private val onBeforeSelect: (() -> Unit) -> Unit,
    private val onSelected: (Any) -> Unit
) : RecyclerView.Adapter<PaymentMethodAdapter.Holder>() {

    class Holder(val view: PaymentChooserLayoutCustomView) : RecyclerView.ViewHolder(view)

    /**
     * Holds one entry per row, so method A with options x and y and method B with option z give
     * (A,x), (A,y) and (B,z).
     */
    private var rows = listOf<Pair<PaymentMethodItem, PaymentMethodItem.Option>>()
    private var selected: PaymentMethodItem? = null

    fun setItems(methods: List<PaymentMethodItem>) {
        items.clear()
        items.addAll(methods)
        selected = null
    }

    fun notifyItemsChanged() {
        rows = items.flatMap { method -> method.options.map { method to it } }
        notifyDataSetChanged()
    }

    fun getSelectedItem(): PaymentMethodItem? = selected

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        PaymentChooserLayoutCustomView(parent.context, null).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (method, option) = rows[position]
        with(holder.view) {
            setName("${method.name} - ${option.name}")
            setDescription(if (option.fee > 0) "Biaya Rp ${CurrencyFormatter.format(option.fee)}" else "Tanpa biaya")
            setAvailable(true)
            setTopUp(null, null)
            setLoading(false)
            // Both checks are needed because a method appears on several rows: after y of A is
            // picked, only (A,y) is active and (A,x) is not.
            isActivated = selected == method && method.option == option
            setListener {
                onBeforeSelect {
                    selected = method
                    method.option = option
                    onSelected(method)
                    notifyDataSetChanged()
                }
                // Rebinds every row even when the pick did not run, so each row's activated state
                // is drawn again from selected.
                notifyDataSetChanged()
            }
        }
    }
}
