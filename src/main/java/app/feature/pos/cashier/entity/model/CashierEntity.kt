package app.feature.pos.cashier.entity.model

import com.ixrozo.android.pos.data.JsonParcelable

/**
 * What the cashier's record form starts from: a new record of [type] ("sales", "expenses" or
 * "ppob") when [id] is 0, else the record being edited.
 */
abstract class CashierEntity : JsonParcelable() {
    abstract val id: Int
    abstract val type: String
    abstract val amount: Double
    abstract val expenseAmount: Double
    abstract val dateMillis: Long
    abstract val note: String
    abstract val debtorId: Int
    abstract val debtorName: String
    abstract val debtorPhone: String
    open val category: String get() = ""
}
