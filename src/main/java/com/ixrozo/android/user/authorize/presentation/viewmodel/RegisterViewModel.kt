/*
 * Screens read the current step from steps() and move with goTo; each step stores its input in the
 * vars, and request() snapshots them in CreateUserRequest's order for register().
 */
package com.ixrozo.android.user.authorize.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.common.data.user.remote.request.CreateUserRequest
import app.common.data.user.remote.response.CreateUserResponse
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI

/**
 * Sign-up: the step shown (phone 1, its code 3, name 0, referral code 2, password 5,
 * confirmation 6), what the steps gathered, and the registration itself.
 */
class RegisterViewModel(private val agentApi: AgentAPI) : BaseViewModel() {

    /**
     * Starts at 1, the phone step.
     */
    private val step = MutableLiveData(1)

    /**
     * Each field stays empty until its step sets it, so a request built early sends empty strings.
     */
    var registrationId = ""
    var phoneVerificationId = ""
    var phone = ""
    var name = ""
    var password = ""
    var referralCode = ""

    fun steps(): LiveData<Int> = step

    /**
     * No range check: any number becomes the step. LiveData's value setter must be called on the
     * main thread.
     */
    fun goTo(next: Int) {
        step.value = next
    }

    fun request() = CreateUserRequest(registrationId, phoneVerificationId, phone, name, password, referralCode)

    /**
     * A response without a body throws at `!!` and turns the result into an error.
     */
    fun register(request: CreateUserRequest): LiveData<Resource<CreateUserResponse>> =
        (compositeDisposable + agentApi.createUser(request, true).map { it.body()!! }.compose(IoThreadScheduler())).endingLoading()
}
