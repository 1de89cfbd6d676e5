package app.core.data.user.entity.agent

/**
 * A request or response body of the app's API; its fields come with the screens that use it.
 */
class AgentTypeList
