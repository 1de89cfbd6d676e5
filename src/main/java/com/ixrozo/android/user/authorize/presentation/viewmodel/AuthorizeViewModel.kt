/*
 * Loads the agent types from the user API; the call runs through IoThreadScheduler, is held by
 * compositeDisposable and reaches the screen as Resource LiveData.
 */
package com.ixrozo.android.user.authorize.presentation.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.user.api.UserApi

/**
 * The kinds of shop an agent can run.
 */
class AuthorizeViewModel(private val userApi: UserApi) : BaseViewModel() {

    /**
     * A response without a body throws at `!!`, which ends the stream as an error.
     */
    fun types(): LiveData<Resource<List<String>>> =
        (compositeDisposable + userApi.getAgentList().map { it.body()!!.types }.compose(IoThreadScheduler())).endingLoading()
}
