package app.module.pos.debt.presentation.model

/**
 * A debtor in the debt book, with [amount] its balance (above zero: what the agent owes it; below
 * zero: what it owes the agent), [date] the last entry and [code] its phone.
 */
class DebtEntity(val code: String = "", val id: Int = 0, val name: String = "", val date: String = "", val amount: Double = 0.0)

/**
 * A row of the debt book's list.
 */
class DebtItem(val code: String, val id: Int, val name: String, val date: String, val amount: Double)
