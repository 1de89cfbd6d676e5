package app.core.data.wallet.entity.summary

/** What came in and went out of the balance in one month. */
data class WalletSummary(val totalIn: Double, val totalOut: Double)
