package shared.core.data.source.model

/** A suggestion for a text field. */
data class AutoCompleteItem(val text: String)
