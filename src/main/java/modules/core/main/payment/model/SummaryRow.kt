package modules.core.main.payment.model

/** A row of a payment's sum: [label] and its [amount] ([key] "discount" is taken off). */
class SummaryRow(val key: String, val label: String, val sub: String, val amount: Double, val extra: String)
