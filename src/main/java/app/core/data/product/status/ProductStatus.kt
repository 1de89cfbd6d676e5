package app.core.data.product.status

/** Whether the products of a type (of one operator, when named) can be sold now. */
data class ProductStatus(val type: String, val operatorCode: String? = null, val available: Boolean, val message: String? = null)
