package com.ixrozo.data.agent.model

/**
 * One page of the agents that the user referred.
 */
data class DownlineList(val items: List<Downline> = emptyList(), val page: Int = 1, val hasNext: Boolean = false)

/**
 * A referred agent: its level, and whether it counts for the referrer ("active") or not yet
 * ("passive").
 */
data class Downline(val name: String = "", val phone: String = "", val level: String = "", val status: String = "", val joinedAt: String = "")
