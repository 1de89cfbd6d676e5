package lib.common.pos.cashier.model.entity

import app.feature.pos.cashier.entity.model.CashierEntity
import com.ixrozo.android.pos.data.jsonCreator
import org.joda.time.DateTime

/**
 * A cashier's record of a sale or an expense: its [sales] and [expense], [profit] the difference,
 * paid off or not, and the contact it is owed by or to.
 */
class DebtDetail(
    val id: Int = 0, val note: String = "", val sales: Double = 0.0, val expense: Double = 0.0, val profit: Double = 0.0,
    val date: String = "", val type: String = "", val paymentStatus: String = "", val debtorId: Int = 0, val debtorName: String = "",
    val debtorPhone: String = "", val isDebtorLinked: Boolean = false, val category: String = ""
)

/**
 * A record to be created (id 0, from the records report) or edited in the record form.
 */
class PaymentParams(
    override val id: Int = 0, override val note: String = "", val profit: Double = 0.0, val expense: Double = 0.0,
    val date: String = "", override val debtorId: Int = 0, override val debtorName: String = "", override val debtorPhone: String = "",
    override val type: String = "sales", override val category: String = ""
) : CashierEntity() {
    override val amount get() = profit
    override val expenseAmount get() = expense
    override val dateMillis get() = if (date.isEmpty()) System.currentTimeMillis() else DateTime(date).millis

    companion object {
        @JvmField
        val CREATOR = jsonCreator<PaymentParams>()
    }
}
