package com.ixrozo.android.agent.entity

/**
 * A service of the shop in the services list: its code, its name, and whether the shop offers it.
 */
data class StoreProductsViewEntity(val id: String, val name: String, var isChecked: Boolean)

/**
 * The shop's services as the services screen shows them.
 */
data class StoreServicesViewEntity(val products: List<StoreProductsViewEntity>)
