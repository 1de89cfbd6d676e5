package core.common.feature.account.domain.auth.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.user.api.UserApi
import io.reactivex.rxjava3.core.Observable

/**
 * A forgotten password: a code to the phone, its check, and the new password; and the approval of
 * a login from another device.
 */
class AuthViewModel(private val agentApi: AgentAPI, private val userApi: UserApi) : BaseViewModel() {

    /** The id of the phone verification that the code was sent for. */
    var phoneVerificationId = ""

    fun sendCode(phone: String): Observable<String> =
        agentApi.createPhoneVerification(phone, TYPE).map { it.body()!!.id.also { id -> phoneVerificationId = id } }

    fun verifyCode(otp: String): Observable<String> =
        agentApi.verifyPhone(otp, TYPE, phoneVerificationId, phoneVerificationId).map { it.body()!!.id }

    fun checkPassword(password: String): Observable<Unit> = userApi.checkPasswordStrength(password).map { }

    fun resetPassword(password: String, phoneVerificationId: String): Observable<Unit> =
        userApi.resetPassword(password, phoneVerificationId).map { }

    /** Lets the other device's login [verificationId] through. */
    fun confirmLoginVerification(verificationId: String): LiveData<Resource<Unit>> =
        (compositeDisposable + userApi.confirmLoginVerification(verificationId).map { }.compose(IoThreadScheduler())).endingLoading()

    companion object {
        const val TYPE = "reset_password"
    }
}
