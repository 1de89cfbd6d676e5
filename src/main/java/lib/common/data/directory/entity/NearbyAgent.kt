package lib.common.data.directory.entity

/**
 * An agent's shop that the directory search found near a place, [distance] km from it.
 */
data class NearbyAgent(
    val id: String = "",
    val name: String = "",
    val phone: String? = null,
    val address: String? = null,
    val storeType: String? = null,
    val operationalHour: String? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val distance: Double? = null,
    val services: List<String>? = null,
    val products: List<String>? = null,
    val badge: String? = null,
)
