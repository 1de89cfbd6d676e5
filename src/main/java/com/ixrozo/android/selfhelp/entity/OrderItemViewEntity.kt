package com.ixrozo.android.selfhelp.entity

/**
 * A row of the orders to report a problem with.
 */
data class OrderItemViewEntity(
    val orderId: String,
    val title: String,
    val subtitle: String,
    val status: String,
    val productInfo: ProductInfo?
) {
    data class ProductInfo(val code: String)
}

data class OrderItems(val items: List<OrderItemViewEntity>)
