package lib.common.data.directory.entity

/**
 * A product that a shop sells, as the directory lists it.
 */
data class ProductStore(val id: Int = 0, val name: String = "")
