package app.core.helper.text

/**
 * The initials of a name, at most two: "Budi Santoso" gives "BS".
 */
fun String.initial(): String = split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercase() }
