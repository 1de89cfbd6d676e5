package app.common.data.location.remote

/**
 * A place where the user asks for an agent point, as there is none near it.
 */
data class AgentLocationRequest(val longitude: Double, val latitude: Double)
