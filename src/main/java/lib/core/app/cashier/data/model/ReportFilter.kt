package lib.core.app.cashier.data.model

import app.feature.pos.cashier.entity.model.CashierEntity
import com.ixrozo.android.pos.data.jsonCreator

/**
 * A new record of [filterType] ("sales" or "expenses"), from the records report.
 */
class ReportFilter(val filterType: String) : CashierEntity() {
    override val id get() = 0
    override val type get() = filterType
    override val amount get() = 0.0
    override val expenseAmount get() = 0.0
    override val dateMillis get() = System.currentTimeMillis()
    override val note get() = ""
    override val debtorId get() = 0
    override val debtorName get() = ""
    override val debtorPhone get() = ""

    companion object {
        @JvmField
        val CREATOR = jsonCreator<ReportFilter>()
    }
}

/**
 * The cashier's records over a period: what was sold and spent, the profit, and a page of records
 * ([Item.type] 1 for a PPOB order's, whose [Item.productCode] names the product).
 */
class CashierReport(val profit: Double = 0.0, val sales: Double = 0.0, val expense: Double = 0.0, val items: List<Item> = emptyList()) {
    class Item(
        val id: Int = 0, val type: Int = 0, val productCode: String = "", val note: String = "", val amount: Double = 0.0,
        val date: String = "", val recordType: String = "", val paymentStatus: String = ""
    )
}
