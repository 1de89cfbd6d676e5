package com.ixrozo.data.agent.model

/**
 * The agent's activity state: "dormant" when the agent has stopped transacting.
 */
data class DormantKpi(val status: String)
