package shared.data.entity.order.model.payment

/** The ways an order can be paid, in groups (balance, bank transfer, virtual account, ...). */
data class PaymentMethodListResponse(val groups: List<PaymentMethodGroup>)

data class PaymentMethodGroup(val type: String, val title: String, val methods: List<PaymentMethod>)

/**
 * One way to pay: [available] is false where it can't pay this order (too little balance, which
 * [topUp] then offers to mend); [needPin] asks for the PIN first.
 */
data class PaymentMethod(
    val type: String,
    val code: String,
    val name: String,
    val description: String? = null,
    val fee: Double = 0.0,
    val available: Boolean = true,
    val needPin: Boolean = false,
    val topUp: Boolean = false,
    val extraInfo: String? = null
)
