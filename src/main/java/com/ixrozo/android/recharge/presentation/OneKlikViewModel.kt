package com.ixrozo.android.recharge.presentation

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.recharge.debit.model.OneKlikCard
import com.ixrozo.android.recharge.presentation.entity.RegisterEntity
import com.ixrozo.data.payment.api.PaymentApi
import com.ixrozo.data.payment.api.model.OtpRequest

/**
 * The agent's debit cards at the bank: the list, deleting one, the token that opens the card SDK,
 * and the OTP of a card payment with the countdown before it may be sent again.
 */
class OneKlikViewModel(private val paymentApi: PaymentApi) : BaseViewModel() {

    private val resendCountdown = MutableLiveData<Long?>()
    private var timer: CountDownTimer? = null

    fun loadCards(): LiveData<Resource<List<OneKlikCard>>> =
        (compositeDisposable + paymentApi.getXcoList()
            .map { response -> response.body()!!.credentials.map { OneKlikCard(it.xcoId, it.maskedNumber, it.limit) } }
            .compose(IoThreadScheduler())).endingLoading()

    fun deleteCard(xcoId: String): LiveData<Resource<Unit>> =
        (compositeDisposable + paymentApi.deleteXco(xcoId).map { Unit }.compose(IoThreadScheduler())).endingLoading()

    fun getSdkToken(): LiveData<Resource<RegisterEntity>> =
        (compositeDisposable + paymentApi.getSdkToken()
            .map { response -> response.body()!!.let { RegisterEntity(it.token, it.publicKey, it.userId) } }
            .compose(IoThreadScheduler())).endingLoading()

    /** Asks the bank to send the OTP; once sent, it may be asked again after [RESEND_MILLIS]. */
    fun requestOtp(requestId: String, credential: String, reference: String): LiveData<Resource<Unit>> =
        (compositeDisposable + paymentApi.requestOtp(OtpRequest(requestId, credential, reference))
            .map { Unit }
            .compose(IoThreadScheduler())
            .doOnNext { startCountdown() }).endingLoading()

    /** The millis left before the OTP may be sent again; null when it may. */
    fun getResendCountdown(): LiveData<Long?> = resendCountdown

    private fun startCountdown() {
        timer?.cancel()
        timer = object : CountDownTimer(RESEND_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                resendCountdown.value = millisUntilFinished
            }

            override fun onFinish() {
                resendCountdown.value = null
            }
        }.start()
    }

    override fun onCleared() {
        timer?.cancel()
        super.onCleared()
    }

    companion object {
        const val RESEND_MILLIS = 120_000L
    }
}
