package lib.core.main.pos.feature.model

/**
 * The cart's total price and number of pieces.
 */
class CartSummary(val total: Double, val count: Int)
