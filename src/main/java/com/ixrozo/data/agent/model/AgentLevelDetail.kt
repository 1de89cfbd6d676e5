package com.ixrozo.data.agent.model

/**
 * What an agent level is: its name, what it offers and what it asks of the agent.
 */
data class AgentLevelDetail(
    val level: String = "",
    val title: String = "",
    val description: String = "",
    val benefits: List<String> = emptyList(),
    val requirements: List<String> = emptyList()
)
