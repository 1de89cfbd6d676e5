package base.common.app.pos.convert.model

/**
 * A smaller unit a product may be sold in: one of the base unit makes [conversionRate] of it.
 */
class ProductUnit(val id: Int = 0, val name: String = "", val code: String = "", val conversionRate: Int = 1, val productId: Int = 0)
