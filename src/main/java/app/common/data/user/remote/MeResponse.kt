package app.common.data.user.remote

import com.ixrozo.data.agent.model.DormantKpi

/**
 * The signed-in user's profile (`GET v1/me`).
 */
data class MeResponse(
    val userId: String,
    val name: String,
    val email: String?,
    val phone: String,
    val agentId: String?,
    val balance: Long,
    val dormantKpi: DormantKpi?,
    val pendingAgreements: List<String>?,
    val hasPin: Boolean? = null
)
