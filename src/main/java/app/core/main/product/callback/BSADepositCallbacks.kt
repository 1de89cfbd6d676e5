package app.core.main.product.callback

/** What the deposit's steps tell the screen that holds them. */
interface BSADepositCallbacks {
    fun setToolbarTitle(title: String, subtitle: String?, showBack: Boolean)
    fun onAccountSelected(accountNo: String)
    fun onAmountEntered(amount: Double)
}
