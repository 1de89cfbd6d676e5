package shared.core.app.debt.data.model

/**
 * A report of the debt book over a period: [balance] (received less given), the counts, and its
 * entries.
 */
class DebtReport(
    val balance: Double = 0.0, val amount: String = "", val debtorName: String = "", val totalCount: Int = 0,
    val givenCount: Int = 0, val receivedCount: Int = 0, val transactions: List<Row> = emptyList()
) {
    /** An entry: [amount] below zero is money given. */
    class Row(val id: Int = 0, val name: String = "", val note: String = "", val date: String = "", val amount: Double = 0.0)
}
