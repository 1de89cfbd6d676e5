/*
 * Holds two shapes of a cashier order. OrderDetail gives every field a default, so any of them may
 * be absent. OrderEntity presents an order's record through the CashierEntity members, mapping its
 * cost to the expense amount and its contact to the debtor. OrderEntity is rebuilt from a parcel
 * by jsonCreator.
 */
package app.lib.main.cashier.data.model

import app.feature.pos.cashier.entity.model.CashierEntity
import com.ixrozo.android.pos.data.jsonCreator
import org.joda.time.DateTime

/**
 * The cashier's record of a PPOB order: what it sold for, what it cost, its contact and its lines.
 */
class OrderDetail(
    val orderId: Int = 0, val transactionId: Int = 0, val date: String = "", val note: String = "", val total: Double = 0.0,
    val cost: Double = 0.0, val profit: Double = 0.0, val type: String = "", val paymentStatus: String = "", val contactId: Int = 0,
    val contactName: String = "", val contactPhone: String = "", val hasContactDetail: Boolean = false,
    val items: List<Line>? = null, val metadata: Metadata? = null, val needsRecord: Boolean = false
) {
    class Line(val name: String = "", val quantity: Int = 1, val price: Double = 0.0)
    class Metadata(val items: List<Meta>? = null)
    class Meta(val title: String = "", val value: String = "", val description: String = "")
}

/**
 * A PPOB order's record, to be edited in the record form.
 */
class OrderEntity(
    val transactionId: Int, override val note: String, override val amount: Double, val cost: Double, val date: String,
    val contactId: Int, val contactName: String, val contactPhone: String, override val type: String
) : CashierEntity() {
    override val id get() = transactionId
    override val expenseAmount get() = cost
    /**
     * Joda parses the string each time this property is read; a string that is not in ISO form
     * throws here.
     */
    override val dateMillis get() = DateTime(date).millis
    override val debtorId get() = contactId
    override val debtorName get() = contactName
    override val debtorPhone get() = contactPhone

    companion object {
        @JvmField
        val CREATOR = jsonCreator<OrderEntity>()
    }
}
