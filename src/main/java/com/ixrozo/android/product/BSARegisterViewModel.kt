package com.ixrozo.android.product

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.android.product.entity.DefaultTypeViewEntity
import com.ixrozo.android.product.entity.FavoriteSection
import com.ixrozo.android.product.entity.TypeViewEntity
import com.ixrozo.data.product.remote.ProductApi

/** The products that can be favourites, by category, and those of them that are. */
class BSARegisterViewModel(private val api: ProductApi) : BaseViewModel() {

    /** The categories with their product types, and the types of [ids], in that order. */
    fun getFavorites(ids: List<String>): LiveData<Resource<Pair<List<FavoriteSection>, List<TypeViewEntity>>>> = compositeDisposable.call(
        api.getCategories().map { response ->
            val sections = response.body()!!.map { category ->
                FavoriteSection(category.code, category.name, null, category.types.map { DefaultTypeViewEntity.Favorite(TypeViewEntity(it.code, it.name, null)) })
            }
            val types = sections.flatMap { it.items }
            sections to ids.mapNotNull { id -> types.firstOrNull { it.id == id } }
        }
    )
}
