package com.ixrozo.data.agent.model

/**
 * The agent's acceptance of the agreement of [type].
 */
data class AgreementAcceptance(val type: String)
