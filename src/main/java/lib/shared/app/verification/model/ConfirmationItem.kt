package lib.shared.app.verification.model

/** A place on the map. */
data class Coordinate(val latitude: Double, val longitude: Double)

/**
 * One row of the verification's confirmation: [type] "nik", "text", "photo" (a JPEG in Base64 as
 * [value]) or "map" (at [mapValue]).
 */
data class ConfirmationItem(
    val label: String,
    val value: String,
    val description: String,
    val type: String,
    val mapValue: Coordinate? = null
)
