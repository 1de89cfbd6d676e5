package shared.data.entity.order.model

/**
 * The bodies that pay an order in a chosen way (POST v3/orders/{id}/pay).
 */
object PayBodies {
    /** A verified PIN (its pinVerificationId) pays from the balance. */
    data class PayBody(
        val paymentType: String,
        val paymentCode: String,
        val promoCode: String? = null,
        val pinVerificationId: String? = null
    )

    data class PayAgentPointBody(val paymentType: String, val paymentCode: String, val agentId: String)

    /** A registered debit card pays; [otp] is the bank's code, once the bank asked for one. */
    data class PayOneKlikBody(val paymentType: String, val paymentCode: String, val xcoId: String, val otp: String? = null)
}
