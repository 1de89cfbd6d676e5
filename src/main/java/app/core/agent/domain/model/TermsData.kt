package app.core.agent.domain.model

/**
 * The terms of claiming a prize (HTML) and the tax the agent pays on it.
 */
data class TermsData(val content: String, val tax: Double)
