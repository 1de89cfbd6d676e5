package com.ixrozo.android.pos.main.entity

/**
 * A line of the cart: a catalogue item ([productId] > 0, whose [stock] bounds the quantity when
 * [hasStock]) or an item typed in by hand ([productId] 0).
 */
data class POSItemEntity(
    val id: Int,
    val productId: Int,
    val name: String,
    val price: Double,
    val priceBase: Double,
    val quantity: Int,
    val hasStock: Boolean = false,
    val stock: Int = 0
)
