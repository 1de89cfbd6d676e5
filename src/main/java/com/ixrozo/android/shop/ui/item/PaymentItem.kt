/*
 * A payment-history row whose title, amount and subtitle are laid out by ShopRowItem, with the
 * status label and the row's tap bound here.
 */
package com.ixrozo.android.shop.ui.item

import android.view.View
import android.widget.TextView
import com.ixrozo.android.R
import com.ixrozo.android.shop.adapter.item.ShopRowItem
import com.ixrozo.android.base.presentation.wib
import com.ixrozo.common.extension.formatCurrency
import lib.shared.feature.status.mapper.toStatusRes
import org.joda.time.DateTime

/** A payment in the history: a tap on it opens its confirmation ([goConfirm]), on its status copies its id ([copy]). */
class PaymentItem(
    val paymentMethod: String, val id: String, val modified: DateTime, val totalAmount: Double, val paymentAmount: Double,
    val vaNumber: String, val vaName: String, val channelImageUrl: String, val status: String,
    val copy: () -> Unit, val goConfirm: () -> Unit
) : ShopRowItem() {
    override val type = R.id.fastadapter_shop_payment_item
    override fun title() = "$vaName $vaNumber"
    /**
     * Shows paymentAmount; totalAmount is not used by this row.
     */
    override fun amount() = "Rp ${paymentAmount.formatCurrency()}"
    override fun subtitle() = "$id · ${wib(modified)}"
    override fun onAction(view: View) = copy()
    /**
     * Each bind sets the whole row's listener again, so a recycled view opens this item's
     * confirmation and not the last item's.
     */
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findViewById<TextView>(R.id.tv_order_status).setText(status.toStatusRes())
        holder.itemView.setOnClickListener { goConfirm() }
    }
}
