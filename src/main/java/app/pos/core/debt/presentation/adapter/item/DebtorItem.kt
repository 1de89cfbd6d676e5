package app.pos.core.debt.presentation.adapter.item

/**
 * A contact in the debtor list; [isDebtor] once it is in the debt book as [debtorId].
 */
class DebtorItem(val name: String, val photo: String?, val phone: String, val onClick: (DebtorItem) -> Unit) {
    var isDebtor: Boolean = false
    var debtorId: Int = 0
}
