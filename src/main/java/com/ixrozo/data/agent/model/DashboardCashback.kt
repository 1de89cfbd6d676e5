package com.ixrozo.data.agent.model

/**
 * The super agent's commission totals (referral, transaction, bonus) and how many downline agents
 * stand at each level ("premium", "superpremium", "regular").
 */
data class DashboardCashback(
    val referralCommission: Double = 0.0,
    val transactionCommission: Double = 0.0,
    val bonus: Double = 0.0,
    val bonusDescription: String = "",
    val downlines: Map<String, Int> = emptyMap()
)
