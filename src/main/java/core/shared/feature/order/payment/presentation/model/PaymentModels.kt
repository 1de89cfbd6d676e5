package core.shared.feature.order.payment.presentation.model

import com.ixrozo.android.base.presentation.item.MetaItem
import shared.data.entity.order.model.payment.PaymentMethod

/** What the agent chose to pay with: the option picked, if any yet. */
interface PaymentSelection {
    val option: PaymentMethod?
}

/** A fee or discount on top of an order's amount; [isAddition] is false for what is taken off. */
data class PaymentAdjustment(val description: String, val amount: Double, val isAddition: Boolean)

/** An order as the payment chooser shows it: its rows and its amount before fee and discount. */
data class OrderPaymentDetail(val items: List<MetaItem>, val total: PaymentAdjustment)
