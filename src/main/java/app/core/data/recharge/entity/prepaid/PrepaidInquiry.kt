package app.core.data.recharge.entity.prepaid

/** A prepaid purchase checked by the server: the number, who it belongs to when known, the plan and its price. */
data class PrepaidInquiry(
    val id: String,
    val productType: String,
    val operatorCode: String,
    val operatorName: String,
    val planCode: String,
    val planName: String,
    val rechargeNo: String,
    val customerName: String? = null,
    val amount: Double
)
