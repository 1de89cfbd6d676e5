package app.core.data.wallet.entity

/** The agent's balance, from the profile (GET v1/me). */
data class AccountBalance(val balance: Double)
