/*
 * Checks a phone in two steps. The send button requests a verification for the typed number and
 * the action type from the arguments, then shows the code field and the verify button. The verify
 * button sends the code with the stored id and, on success, ends the activity with the returned
 * id. The verification id is the only state shared by the two steps, and it is kept across
 * recreation through the saved instance state. Both requests go through call, which maps the
 * response body to its id, toggles the loading dialog and passes failures to handleError.
 */
package app.feature.main.user.account.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.common.data.user.remote.phoneverification.PhoneVerificationResponse
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.data.agent.AgentAPI
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import retrofit2.Response

/**
 * Verifies a phone by OTP for an action: sends the code to the phone typed in, checks the code,
 * and ends its activity with RESULT_OK and the verification's id as PHONE_VERIFICATION_ID.
 */
class OtpFragment : Fragment() {

    companion object {
        /**
         * Stores the action type in the arguments, where actionType reads it back; a null type is
         * read as an empty string.
         */
        fun newInstance(actionType: String?) = OtpFragment().apply {
            arguments = Bundle().apply { putString("ACTION_TYPE", actionType) }
        }
    }

    private val agentApi: AgentAPI by inject()

    private val disposables = CompositeDisposable()

    private val loading by lazy { LoadingDialog(requireActivity()) }

    private val actionType get() = arguments?.getString("ACTION_TYPE").orEmpty()

    private var verificationId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_otp, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restores the id written in onSaveInstanceState, so a recreated screen opens again at the
        // code step.
        verificationId = savedInstanceState?.getString("PHONE_VERIFICATION_ID")
        val phone = view.findViewById<EditText>(R.id.et_otp_phone)
        val code = view.findViewById<EditText>(R.id.et_otp_code)
        val verify = view.findViewById<Button>(R.id.btn_otp_verify)
        fun showCodeStep() {
            code.visibility = View.VISIBLE
            verify.visibility = View.VISIBLE
        }
        if (verificationId != null) showCodeStep()
        view.findViewById<Button>(R.id.btn_otp_send).setOnClickListener {
            val number = phone.text.toString().trim()
            if (number.isEmpty()) phone.error = getString(R.string.error_otp_phone_empty)
            else call(agentApi.createPhoneVerification(number, actionType)) {
                // The id from createPhoneVerification is the one the verify button later sends to
                // verifyPhone.
                verificationId = it
                showCodeStep()
                code.requestFocus()
            }
        }
        verify.setOnClickListener {
            // Without an id from the send step, a tap on verify does nothing.
            val id = verificationId ?: return@setOnClickListener
            val otp = code.text.toString().trim()
            if (otp.isEmpty()) code.error = getString(R.string.error_otp_code_empty)
            else call(agentApi.verifyPhone(otp, actionType, id, id)) {
                requireActivity().run {
                    setResult(Activity.RESULT_OK, Intent().putExtra("PHONE_VERIFICATION_ID", it))
                    finish()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("PHONE_VERIFICATION_ID", verificationId)
    }

    /**
     * Clearing disposes whatever call added to the composite, and the dialog is hidden in case a
     * request was still loading.
     */
    override fun onDestroyView() {
        disposables.clear()
        loading.setLoading(false)
        super.onDestroyView()
    }

    /**
     * Runs a phone verification call and hands on the verification's id.
     */
    private fun call(
        request: Observable<Response<PhoneVerificationResponse>>,
        onSuccess: (String) -> Unit
    ) {
        (disposables + request.map { it.body()!!.id }.compose(IoThreadScheduler())).observe(viewLifecycleOwner) {
            // The dialog shows only while the state is Loading; every other state hides it.
            loading.setLoading(it is Resource.Loading)
            when (it) {
                is Resource.Success -> onSuccess(it.data)
                is Resource.Failure -> requireActivity().handleError(it.error)
                else -> { }
            }
        }
    }
}
