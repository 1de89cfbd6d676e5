package app.feature.core.form.data

/**
 * The options of a dropdown field, as the server lists them at the field's url.
 */
data class FieldSelection(val items: List<Item> = emptyList()) {
    data class Item(val id: String = "", val name: String = "")
}
