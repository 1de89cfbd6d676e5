package app.core.data.user.entity.agent

/**
 * The kinds of shop an agent can run.
 */
data class AgentTypeList(val types: List<String> = emptyList())
