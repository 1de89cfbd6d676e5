/*
 * Sends the user's position to the agent API as a location request and reports the result as
 * LiveData of Resource. It uses the same compositeDisposable, IoThreadScheduler and endingLoading
 * chain as the pay-later view model.
 */
package com.ixrozo.android.payment

import androidx.lifecycle.LiveData
import app.common.data.location.remote.AgentLocationRequest
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI

/**
 * Asking for an agent point where the user stands, when the directory finds none near.
 */
class PaymentViewModel(private val agentApi: AgentAPI) : BaseViewModel() {

    /**
     * Longitude comes before latitude here and in AgentLocationRequest, so callers must pass them
     * in that order. The response is mapped to Unit.
     */
    fun acceptAgentRequest(longitude: Double, latitude: Double): LiveData<Resource<Unit>> =
        (compositeDisposable + agentApi.saveAgentLocation(AgentLocationRequest(longitude, latitude)).map { Unit }
            .compose(IoThreadScheduler())).endingLoading()
}
