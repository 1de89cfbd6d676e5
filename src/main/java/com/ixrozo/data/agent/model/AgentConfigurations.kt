package com.ixrozo.data.agent.model

/**
 * The app configuration for the agent: the oldest app version that may still be used.
 */
data class AgentConfigurations(val minimumVersionCode: Int)
