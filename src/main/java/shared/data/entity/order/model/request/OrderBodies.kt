package shared.data.entity.order.model.request

// The bodies of the order-creating calls of NewOrderApi (POST publicapi/me and v1/...); each
// names its kind of order in type.

data class WalletBody(val type: String, val amount: String)

data class PostPaidJsonBody(val type: String, val inquiryId: String, val notificationPhone: String? = null)

data class PrePaidBody(val type: String, val planCode: String, val accountNumber: String)

data class BankTransferBody(val type: String, val inquiryId: String, val amount: String)

/** One of the values that an account's registration carries. */
data class RegisterParamBody(val name: String, val value: String)

data class BsaRegisterBody(
    val categoryCode: String?,
    val typeCode: String?,
    val productCode: String?,
    val amount: Double,
    val params: List<Any>
)

data class RepaymentInquiryBody(
    val productType: String,
    val planCode: String,
    val customerNo: String? = null,
    val barcodeString: String? = null
)

data class TransactionBody(val type: String, val planCode: String, val accountNumber: String)

data class PayTransactionBody(val orderId: String)
