package app.core.main.widget.order.base.data

/** A way to pay ([paymentMethod], e.g. "virtual_account") with its options, one of them picked ([option]). */
class PaymentMethodItem(val paymentMethod: String = "", val name: String = "", val options: List<Option> = emptyList()) {
    var option: Option? = null

    class Option(val code: String = "", val name: String = "", val fee: Double = 0.0)
}
