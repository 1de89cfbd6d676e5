/*
 * Two password calls on UserApi. Each is mapped to Unit, so the screen learns only success or
 * failure. Each passes through compositeDisposable, IoThreadScheduler and endingLoading.
 */
package app.feature.core.user.password

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.user.api.UserApi

/**
 * A new password: first checked for strength, then saved with the phone verification.
 */
class PasswordChangeViewModel(private val userApi: UserApi) : BaseViewModel() {

    /**
     * This calls only the strength check and saves nothing. Saving is updateAccountInfo, with the
     * phone verification id.
     */
    fun changePassword(password: String): LiveData<Resource<Unit>> =
        (compositeDisposable + userApi.checkPasswordStrength(password).map { }.compose(IoThreadScheduler())).endingLoading()

    fun updateAccountInfo(phoneVerificationId: String, password: String): LiveData<Resource<Unit>> =
        (compositeDisposable + userApi.changePassword(phoneVerificationId, password).map { }.compose(IoThreadScheduler())).endingLoading()
}
