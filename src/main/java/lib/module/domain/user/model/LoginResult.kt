package lib.module.domain.user.model

import com.ixrozo.data.agent.model.DormantKpi

/**
 * The signed-in user with the session the login gave.
 */
data class LoginResult(
    val userId: String,
    val email: String?,
    val phone: String,
    val name: String,
    val agentId: String?,
    val token: String,
    val balance: Long,
    val dormantKpi: DormantKpi?,
    val pendingAgreements: List<String>?,
    val tokenType: String? = null,
    val refreshToken: String? = null
)
