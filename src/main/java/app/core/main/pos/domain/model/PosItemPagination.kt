package app.core.main.pos.domain.model

/**
 * A page of the item catalogue.
 */
class PosItemPagination(val items: List<Item> = emptyList(), val page: Int = 1) {

    /**
     * A catalogue item as the server gives it; [isActive] tells that its stock is kept.
     */
    class Item(
        val id: Int = 0, val productId: Int = 0, val name: String = "", val stock: Int = 0, val price: Double = 0.0,
        val costPrice: Double = 0.0, val code: String = "", val isActive: Boolean = false, val categoryId: Int = 0,
        val unit: String = "", val unitId: Int = 0, val minimumStock: Int = 0
    )
}
