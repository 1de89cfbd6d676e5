package app.feature.pos.debt.history.model

import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator

/**
 * A debtor's due date (an ISO date-time).
 */
class DebtDueDate(val id: Int = 0, val date: String = "")

/**
 * What a reminder to a debtor tells: its balance [totalDebt] ([amount]), and the text of the SMS
 * ([summary]) and of the receipt ([detail]).
 */
class DebtHistoryData(
    val id: Int, val name: String, val phone: String, val summary: String, val detail: String, val totalDebt: Double
) : JsonParcelable() {
    val amount: Double get() = totalDebt
    val smsBody: String get() = summary

    companion object {
        @JvmField
        val CREATOR = jsonCreator<DebtHistoryData>()
    }
}

/**
 * One entry of a debtor's history: [status] is its type ("debt": money given, "payment": money
 * received), [method] its note, [orderIdReferenceNumber] the cashier record it came from, if any.
 */
class DebtHistoryRow(
    val id: Int, var amount: Double, val method: String, val status: String, val image: String,
    val orderIdReferenceNumber: String, val createdAt: String, val transactionDate: String, val debtorId: Int,
    val debtorName: String, var note: String? = method, var date: String? = transactionDate,
    val transactionType: Int = orderIdReferenceNumber.toIntOrNull() ?: 0, val isEditable: Boolean = false
) : JsonParcelable() {
    val customerName: String get() = debtorName
    val invoiceNumber: String get() = "UT-$id"

    companion object {
        @JvmField
        val CREATOR = jsonCreator<DebtHistoryRow>()
    }
}
