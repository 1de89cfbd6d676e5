package com.ixrozo.data.agent.model

/**
 * One of the agent's verifications: [id] names it in the verification calls; [status] is "new",
 * "failed", "waitingotp" or a later state; [isClickable] says whether the agent can act on it now.
 */
data class StoreVerification(
    val id: String,
    val code: String,
    val title: String,
    val status: String,
    val isClickable: Boolean
)
