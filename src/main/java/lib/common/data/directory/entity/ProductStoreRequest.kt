package lib.common.data.directory.entity

/**
 * A product of the shop [typeId] (of [type] in [realm]) to add, or to rename when [id] is given.
 */
data class ProductStoreRequest(val realm: String, val type: String, val typeId: String, val name: String, val id: Int? = null)
