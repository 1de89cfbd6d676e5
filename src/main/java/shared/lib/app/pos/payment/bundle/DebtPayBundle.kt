/*
 * Carries a debt-book entry between screens as a JsonParcelable and exposes it through DebtEntity.
 * Each interface accessor returns the matching constructor value.
 */
package shared.lib.app.pos.payment.bundle

import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator
import core.common.app.pos.debt.model.DebtEntity
import org.joda.time.DateTime

/**
 * An entry of the debt book being edited; [status] is its type ("debt" or "payment").
 */
class DebtPayBundle(
    val id: Int, val customerName: String, val invoiceNumber: String, val date: String?, val note: String?, val amount: Double,
    val status: String
) : JsonParcelable(), DebtEntity {
    override fun type() = status
    override fun name() = customerName
    override fun amount() = amount
    /**
     * Parses the date with Joda's string constructor; a null date gives the current time, and an
     * unparsable string throws.
     */
    override fun timeMillis() = date?.let { DateTime(it).millis } ?: System.currentTimeMillis()
    override fun note() = note.orEmpty()
    /**
     * No contact is kept, so the value is always 0.
     */
    override fun contactId() = 0
    override fun id() = id

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Parcelable lookup needs.
         */
        @JvmField
        val CREATOR = jsonCreator<DebtPayBundle>()
    }
}
