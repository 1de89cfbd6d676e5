/*
 * A debt entity for a new entry on a debtor: only the type, the name and the contact id are set,
 * and the other values are blanks.
 */
package app.feature.pos.debt.payment.model

import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator
import core.common.app.pos.debt.model.DebtEntity

/**
 * A new entry for a debtor: [paymentType] "debt" (money given) or "payment" (money received).
 */
class DebtPaymentRequest(val debtorId: Int, val debtorName: String, val paymentType: String) : JsonParcelable(), DebtEntity {
    override fun type() = paymentType
    override fun name() = debtorName
    override fun amount() = 0.0
    /**
     * Reads the clock on every call, not once at creation.
     */
    override fun timeMillis() = System.currentTimeMillis()
    override fun note() = ""
    override fun contactId() = debtorId
    override fun id() = 0

    companion object {
        @JvmField
        val CREATOR = jsonCreator<DebtPaymentRequest>()
    }
}
