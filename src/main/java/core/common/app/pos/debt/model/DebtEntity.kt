package core.common.app.pos.debt.model

import android.os.Parcelable

/**
 * What the money entry screen records: money given ("debt") or received, to or from a debtor;
 * an [amount] above zero is an entry that is being edited.
 */
interface DebtEntity : Parcelable {
    fun type(): String
    fun name(): String
    fun amount(): Double
    fun timeMillis(): Long
    fun note(): String
    fun contactId(): Int
    fun id(): Int
}
