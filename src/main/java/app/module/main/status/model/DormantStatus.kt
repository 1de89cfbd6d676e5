package app.module.main.status.model

/**
 * Whether the agent is dormant, and this month's transaction target with the count reached.
 */
data class DormantStatus(val isDormant: Boolean, val target: Int, val achieved: Int)
