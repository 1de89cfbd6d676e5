package module.shared.app.pin.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.user.api.UserApi

/**
 * Checks the signed-in user's PIN; a right one gives a PIN verification id.
 */
class PinViewModel(private val userApi: UserApi) : BaseViewModel() {

    fun verifyPin(pin: String): LiveData<Resource<String>> =
        (compositeDisposable + userApi.verifyPin(pin).map { it.body()!!.id }.compose(IoThreadScheduler())).endingLoading()
}
