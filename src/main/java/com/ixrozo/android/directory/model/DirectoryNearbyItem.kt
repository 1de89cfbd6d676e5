package com.ixrozo.android.directory.model

/**
 * The agent point that an order is paid at, as the directory's detail screen shows it: its address
 * in one line and its place from the map link ("...q=<latitude>,<longitude>") where [latitude] is
 * not given.
 */
@Suppress("FunctionName")
fun DirectoryNearbyItem(
    badge: String?, name: String, phone: String?, address: String?, district: String?, latitude: Double?, id: String,
    type: String?, city: String?, province: String?, postalCode: String?, description: String?, mapUrl: String?,
): NearbyData {
    val place = mapUrl?.let { Regex("(-?\\d+(?:\\.\\d+)?),\\s*(-?\\d+(?:\\.\\d+)?)").find(it) }?.groupValues
    return NearbyData(id, name, phone, listOf(address, district, city, province, postalCode).filterNot { it.isNullOrBlank() }.joinToString(", "),
        type, description, place?.get(2)?.toDouble(), latitude ?: place?.get(1)?.toDouble(), null, null, badge?.takeIf { it.isNotEmpty() })
}
