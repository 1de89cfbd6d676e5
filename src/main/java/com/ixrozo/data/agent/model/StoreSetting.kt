package com.ixrozo.data.agent.model

/**
 * The agent's shop as its customers see it: open or not, its type, opening hours ("HH:mm-HH:mm"),
 * address, phone (and whether it is shown), and the services it offers.
 */
data class StoreSetting(
    val isActive: Boolean = false,
    val storeType: String = "",
    val operatingHour: String = "",
    val address: String = "",
    val phone: String = "",
    val isPhoneActive: Boolean = false,
    val products: List<StoreService> = emptyList()
)

/**
 * A service that a shop can offer, by code, and whether this shop offers it.
 */
data class StoreService(val code: String = "", val name: String = "", val isActive: Boolean = false)
