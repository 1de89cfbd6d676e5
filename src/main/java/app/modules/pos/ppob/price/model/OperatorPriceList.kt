package app.modules.pos.ppob.price.model

/**
 * An operator's plans with the agent's selling price of each.
 */
class OperatorPriceList(val imageUrl: String? = null, val prices: List<Price> = emptyList()) {

    class Price(
        val code: String = "", val name: String = "", val description: String = "", val originalPrice: Double = 0.0,
        val price: Double = 0.0, val imageUrl: String? = null
    )
}
