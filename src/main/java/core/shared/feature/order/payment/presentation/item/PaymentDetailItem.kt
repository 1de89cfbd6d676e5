package core.shared.feature.order.payment.presentation.item

import com.ixrozo.android.base.presentation.item.MetaItem

/** A row of an order's payment: a label and its amount as shown. */
data class PaymentDetailItem(val label: String, val value: String) : MetaItem
