package com.ixrozo.android.payment.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.order.payment.presentation.customview.PaymentChooserLayoutCustomView
import com.ixrozo.common.extension.CurrencyFormatter
import shared.data.entity.order.model.payment.PaymentMethod

/**
 * The options of one group as radio rows. A tap goes through [confirmation], which runs the
 * selection it is given once the change may happen (for example after the agent agreed to lose
 * an applied promo code), and then reaches [onSelect].
 */
class PaymentOptionAdapter(
    private val options: MutableList<PaymentMethod>,
    private val onSelect: (PaymentMethod) -> Unit,
    private val confirmation: (() -> Unit) -> Unit
) : RecyclerView.Adapter<PaymentOptionAdapter.Holder>() {

    class Holder(val view: PaymentChooserLayoutCustomView) : RecyclerView.ViewHolder(view)

    private var selected: PaymentMethod? = null

    fun setSelectedOption(option: PaymentMethod) {
        selected = option
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        PaymentChooserLayoutCustomView(parent.context, null).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]
        with(holder.view) {
            setName(option.name)
            setDescription(option.description ?: if (option.fee > 0) "Biaya Rp ${CurrencyFormatter.format(option.fee)}" else "")
            option.extraInfo?.let { setExtraInfo(it) }
            setAvailable(option.available)
            setTopUp(null, null)
            setLoading(false)
            isActivated = option == selected
            setListener {
                confirmation {
                    selected = option
                    onSelect(option)
                    notifyDataSetChanged()
                }
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount() = options.size
}
