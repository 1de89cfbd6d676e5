package app.common.feature.pricelist.model

/** One row of a price list: the operator, the product and what the agent pays for it. */
data class PriceItem(val operatorName: String, val productName: String, val price: Double)
