package shared.core.app.order.summary.payment.model

/** A price breakdown: what is paid, and its lines. */
class PaymentSummaryArgs(val total: Double, val items: List<PaymentSummaryItem>)

class PaymentSummaryItem(val label: String, val name: String, val quantity: Int, val price: Double)
