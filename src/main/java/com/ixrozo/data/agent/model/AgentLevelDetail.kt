package com.ixrozo.data.agent.model

/**
 * What an agent level is: its name, what it offers and what it asks of the agent, and the
 * terms that an upgrade to it accepts.
 */
data class AgentLevelDetail(
    val level: String = "",
    val title: String = "",
    val description: String = "",
    val benefits: List<String> = emptyList(),
    val requirements: List<String> = emptyList(),
    val terms: List<String> = emptyList()
)
