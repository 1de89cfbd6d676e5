/*
 * Turns the store setting response into the services screen's entities and saves a request the
 * screen builds. Both calls run on the IO scheduler, are held by the view model's disposables, and
 * end with the closing loading state.
 */
package com.ixrozo.android.agent.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.agent.entity.StoreProductsViewEntity
import com.ixrozo.android.agent.entity.StoreServicesViewEntity
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.StoreSettingRequest

/**
 * The services that the agent's shop offers: loading them and saving the chosen ones.
 */
class StoreSettingViewModel(private val agentApi: AgentAPI) : BaseViewModel() {

    fun loadStoreSetting(): LiveData<Resource<StoreServicesViewEntity>> =
        (compositeDisposable + agentApi.getStoreSetting()
            .map { response -> StoreServicesViewEntity(response.body()!!.products.map { StoreProductsViewEntity(it.code, it.name, it.isActive) }) }
            .compose(IoThreadScheduler())).endingLoading()

    fun save(request: StoreSettingRequest): LiveData<Resource<Unit>> =
        (compositeDisposable + agentApi.saveStoreSetting(request).map { Unit }.compose(IoThreadScheduler())).endingLoading()
}
