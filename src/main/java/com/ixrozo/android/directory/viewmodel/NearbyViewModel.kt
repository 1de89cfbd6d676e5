package com.ixrozo.android.directory.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.directory.DirectoryApi
import lib.common.data.directory.entity.NearbyAgent

/**
 * The agents' shops within [RADIUS] km of a place, nearest first; a filter keeps those that serve
 * its product ("" or none: all).
 */
class NearbyViewModel(private val directoryApi: DirectoryApi) : BaseViewModel() {

    fun loadAgents(longitude: Double, latitude: Double, filters: MutableList<String>): LiveData<Resource<List<NearbyAgent>>> {
        val products = filters.filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() }
        return (compositeDisposable + directoryApi.getNearbyAgent(ShopProducts.REALM, longitude, latitude, RADIUS, "km", products, SIZE)
            .map { it.body()!! }.compose(IoThreadScheduler())).endingLoading()
    }

    private companion object {
        const val RADIUS = 5
        const val SIZE = 20
    }
}
