/*
 * The confirm step, reusing ChangePinFragment's screen. It compares the typed PIN with the one in
 * its arguments and, on a match, sends it with the phone verification id to UserApi.createPin. The
 * request joins disposables and is observed on the view lifecycle, with a loading dialog while it
 * is pending. Success asks the host activity to open the phone verification picker. While this
 * view exists, every other fragment's view in the same manager is hidden; onDestroyView shows them
 * again.
 */
package module.shared.app.pin.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.user.account.activity.ChangeUserPinView
import com.ixrozo.data.user.api.UserApi
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.koin.android.ext.android.inject

/**
 * PIN change, step 2: the new PIN again; when both match it is saved with the phone verification.
 */
class VerifyChangePinFragment : ChangePinFragment() {

    private val userApi: UserApi by inject()
    /**
     * Cleared in onDestroyView, which drops a createPin request still in flight when the view
     * goes.
     */
    private val disposables = CompositeDisposable()
    /**
     * Lazy, so requireActivity is called only on first use, after the fragment is attached.
     */
    private val loading by lazy { LoadingDialog(requireActivity()) }

    override fun title() = R.string.title_confirm_pin

    /** The step below stays under this one: it is hidden while this one shows. */
    private fun below(visibility: Int) =
        parentFragmentManager.fragments.filter { it !== this }.forEach { it.view?.visibility = visibility }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        below(View.INVISIBLE)
    }

    override fun submit(pin: String) {
        // The first step's PIN comes from the arguments set in newInstance; a mismatch shows an
        // error and sends nothing.
        if (pin != requireArguments().getString("PIN")) {
            input.setError(getString(R.string.error_pin_not_match))
            return
        }
        // A null verification id is sent as "".
        val request = userApi.createPin(requireArguments().getString("PHONE_VERIFICATION_ID").orEmpty(), pin)
        (disposables + request.compose(IoThreadScheduler())).observe(viewLifecycleOwner) {
            loading.setLoading(it is Resource.Loading)
            when (it) {
                is Resource.Success -> (activity as ChangeUserPinView).openPhoneVerificationPicker()
                is Resource.Failure -> requireActivity().handleError(it.error)
                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        // Hides the dialog, in case the view goes while a request is still loading.
        loading.setLoading(false)
        below(View.VISIBLE)
        super.onDestroyView()
    }

    companion object {
        /**
         * These bundle keys must match the ones read in submit.
         */
        fun newInstance(pin: String, phoneVerificationId: String?) = VerifyChangePinFragment().apply {
            arguments = bundleOf("PIN" to pin, "PHONE_VERIFICATION_ID" to phoneVerificationId)
        }
    }
}
