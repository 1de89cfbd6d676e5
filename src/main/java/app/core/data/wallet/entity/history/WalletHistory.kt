package app.core.data.wallet.entity.history

/** A page of the balance's movements in one month, newest first. */
data class WalletHistory(val items: List<WalletTransaction>, val page: Int, val hasNext: Boolean)

/** One movement: [amount] is negative where money went out; [orderId] names the order that made it. */
data class WalletTransaction(
    val id: String,
    val description: String,
    val amount: Double,
    val balance: Double,
    val date: String,
    val orderId: String? = null
)
