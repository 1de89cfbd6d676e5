package com.ixrozo.data.agent.model

/**
 * A change of the shop's settings; what is left empty (or null) stays as it is.
 */
data class StoreSettingRequest(
    val storeType: String = "",
    val status: String = "",
    val phoneStatus: String = "",
    val operatingHour: String = "",
    val productIds: List<String>? = null
)
