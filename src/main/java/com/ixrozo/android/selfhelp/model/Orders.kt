package com.ixrozo.android.selfhelp.model

/**
 * An order as the help for it shows it (GET v2/orders/{orderId}): its product's section of the
 * help center is its product type, so its problems are that section's.
 */
data class OrderDetail(
    val id: String = "",
    val productName: String = "",
    val customerNumber: String? = null,
    val status: String = "",
    val createdAt: String = "",
    val productType: String = "",
    val imageUrl: String? = null,
    val total: Double = 0.0
) {
    val orderNumber get() = id
    val title get() = productName
    val subtitle get() = customerNumber
    val note get() = "Total Rp " + "%,.0f".format(total).replace(',', '.')
    val category get() = Category(productType)
    val problemId get() = productType

    data class Category(val id: String)
}
