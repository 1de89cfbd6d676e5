package com.ixrozo.core.local.preference

import android.content.Context

/** The ids of the products that the agent picked as favourites, as one string; null before any pick. */
class FavoriteIdsStore(context: Context) {

    private val prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)

    fun getFavoriteIds(): String? = prefs.getString("ids", null)

    fun saveFavoriteIds(ids: String) = prefs.edit().putString("ids", ids).apply()
}
