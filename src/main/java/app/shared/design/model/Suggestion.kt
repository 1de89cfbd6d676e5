package app.shared.design.model

/** One entry that an input offers to complete the typed text with. */
data class Suggestion(val title: String)
