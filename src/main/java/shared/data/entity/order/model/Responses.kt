package shared.data.entity.order.model

/** The receipt of an order as text for a printer, with the selling price that the agent set. */
data class InvoiceResponse(val orderId: String, val text: String)

/** The server's clock (ISO-8601). */
data class TimestampResponse(val timestamp: String)

/** A pay-later repayment looked up by plan and customer: what is owed. */
data class RepaymentInquiryResponse(
    val token: String,
    val customerNo: String,
    val customerName: String,
    val amount: Double,
    val dueDate: String? = null
)

/** A pay-later transaction made: its order, to pay like any other. */
data class TransactionResponse(val orderId: String, val status: String)
