package com.ixrozo.android.shop.adapter.item

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.order.common.widget.paymentvia.model.PaymentViaData
import com.ixrozo.common.extension.formatCurrency
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixrozo.android.base.presentation.wib
import org.joda.time.DateTime

/** A row of the shop's lists: a title and an amount over a text and a status (or action) that [onAction] answers. */
abstract class ShopRowItem : AbstractItem<ShopRowItem.ViewHolder>() {
    abstract fun title(): String
    open fun amount(): String = ""
    abstract fun subtitle(): String
    open fun status(): String = ""
    open fun onAction(view: View) {}

    override val layoutRes: Int = R.layout.item_order_list

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_order_title).text = title()
            findViewById<TextView>(R.id.tv_order_amount).text = amount()
            findViewById<TextView>(R.id.tv_order_subtitle).text = subtitle()
            findViewById<TextView>(R.id.tv_order_status).run {
                text = status()
                setOnClickListener { onAction(this) }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}

internal fun rupiah(value: Double) = "Rp ${value.formatCurrency()}"

/** A seller's part of the checkout: its lines, its delivery fee and what it comes to. */
class CartSellerItem(
    val shopName: String, val sellerCode: String, val location: String, val imageUrl: String, val deliveryFee: Double,
    val subtotal: Double, val isEligible: Boolean, val products: List<CartProductItem>
) : ShopRowItem() {
    override val type = R.id.fastadapter_shop_seller_item
    override fun title() = shopName
    override fun amount() = rupiah(subtotal)
    override fun subtitle() = (products.map { it.text() } + "Ongkos kirim ${rupiah(deliveryFee)}").joinToString("\n")
    override fun status() = location
}

/** A line of a seller's part: [quantity] of [name] ([variant]) at [price] each. */
class CartProductItem(
    val name: String, val quantity: String, val price: Double, val total: Double, val variant: String, val imageUrl: String
) {
    fun text() = "$name ${variant.takeIf { it.isNotEmpty() }?.let { "($it) " }.orEmpty()}· $quantity × ${rupiah(price)} = ${rupiah(total)}"
}

/** The payment's id, when it was made and its state; [onCopy] copies the id. */
class PaymentIdItem(
    val id: String, val label: String, val date: String, val subtitle: String, @StringRes val statusRes: Int, val onCopy: () -> Unit
) : ShopRowItem() {
    override val type = R.id.fastadapter_shop_payment_id_item
    override fun title() = "$label$id"
    override fun amount() = date
    override fun subtitle() = subtitle
    override fun status() = ""
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findViewById<TextView>(R.id.tv_order_status).setText(statusRes)
        holder.itemView.setOnClickListener { onCopy() }
    }
}

/** How long the virtual account takes payments. */
class PaymentPeriodItem(val startTime: String, val endTime: String) : ShopRowItem() {
    override val type = R.id.fastadapter_shop_payment_period_item
    override fun title() = "Batas Pembayaran"
    override fun subtitle() = wib(DateTime(endTime))
}

/** What is to be paid; [showInstructionDialog] shows what it is made of. */
class PaymentTotalItem(val totalPayment: Double, val showInstructionDialog: () -> Unit, @StringRes val descriptionRes: Int) : ShopRowItem() {
    override val type = R.id.fastadapter_shop_payment_total_item
    override fun title() = "Total Pembayaran"
    override fun amount() = rupiah(totalPayment)
    override fun subtitle() = ""
    override fun status() = "Lihat Detail"
    override fun onAction(view: View) = showInstructionDialog()
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findViewById<TextView>(R.id.tv_order_subtitle).setText(descriptionRes)
    }
}

/** Where to pay: the virtual account of [data]; [onInstruction] shows how, [onCopy] says the number was copied. */
class PaymentInstructionItem(
    val label: String, val buttonLabel: String, val data: PaymentViaData, val onInstruction: () -> Unit, val onCopy: () -> Unit
) : ShopRowItem() {
    override val type = R.id.fastadapter_shop_payment_instruction_item
    override fun title() = "$label ${data.title}"
    override fun amount() = data.accountNo
    override fun subtitle() = "${data.bank} a.n. ${data.holder}"
    override fun status() = buttonLabel
    override fun onAction(view: View) = onInstruction()
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findViewById<TextView>(R.id.tv_order_amount).setOnClickListener {
            n.j.c.c.BackConfirmDialog.copyToClipboard(it.context, data.accountNo)
            onCopy()
        }
    }
}
