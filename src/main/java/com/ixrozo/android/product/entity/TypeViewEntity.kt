package com.ixrozo.android.product.entity

/** A product type as a menu shows it. */
open class TypeViewEntity(val id: String, val name: String, val icon: String?)

/** A menu entry made of a product type. */
sealed class DefaultTypeViewEntity(data: TypeViewEntity) : TypeViewEntity(data.id, data.name, data.icon) {
    class Favorite(val data: TypeViewEntity) : DefaultTypeViewEntity(data)
}

/** A group of the menu's entries: a product category. */
class FavoriteSection(val id: String, val title: String, val subtitle: String?, val items: List<TypeViewEntity>)
