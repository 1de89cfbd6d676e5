package app.core.main.product.entity

/**
 * What a product of branchless banking offers: its schemas (the first one's JSON holds the amount's
 * limits), its biller, and the web pages that it opens.
 */
class BsaRegisterData(val items: List<Item> = emptyList(), val billerName: String = "", val links: List<Link> = emptyList()) {
    class Item(val propertySchemas: String? = null, val code: String = "", val name: String = "")
    class Link(val url: String = "")
}
